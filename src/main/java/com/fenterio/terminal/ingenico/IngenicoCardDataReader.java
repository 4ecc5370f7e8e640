/*
 * Builds an IngenicoCardData record for a card the terminal has just read, and an IngenicoTlvData
 * record from the EMV authorization request's tags. readCardData queries the terminal through
 * IngenicoVariableCommands with the wrapper and reads the track parameters straight from RBA_API.
 * The reported encryption type decides whether the track 3 block is split into a KSN and an
 * encrypted-tracks string. readTlvData walks the authorization request tag by tag and hex-encodes
 * each value. It routes tag FF21 through the same two TrackDataParser calls and stores the other
 * tags by id. Neither method keeps state between calls beyond the shared configuration helper.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.TrackDataParser;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoCardDataReader {
    private static final Logger log = LoggerFactory.getLogger(IngenicoCardDataReader.class);

    /**
     * Taken from IngenicoConfigurationHelperProvider, so all readers share one helper instance;
     * here it is used only to fetch the EMV key date.
     */
    private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

    /**
     * This method returns card data from an on demand response.
     *
     */
    public IngenicoCardData readCardData(IngenicoRbaWrapper ingenicoRbaWrapper, IngenicoCardSource ingenicoCardSource) {
        IngenicoCardData ingenicoCardData = new IngenicoCardData();

        String cardEncryptionType = IngenicoVariableCommands.getEncryptionTypeCodeOnDemand(ingenicoRbaWrapper);
        // The raw code from the terminal is turned into an enum, and only that enum, not the raw
        // string, drives the encrypted flag below.
        IngenicoCardDataEncryptionType ingenicoCardDataEncryptionType = IngenicoCardDataEncryptionType.getEncryptionTypeById(cardEncryptionType);
        // if device returns any encryption type besides none or unknown, set encrypted to true
        boolean encrypted = ingenicoCardDataEncryptionType != IngenicoCardDataEncryptionType.NONE
                && ingenicoCardDataEncryptionType != IngenicoCardDataEncryptionType.UNKNOWN;
        // Example: NONE or UNKNOWN gives false, so track 3 is never read and the KSN and
        // encrypted-track fields keep their defaults.
        ingenicoCardData.setEncrypted(encrypted);
        log.debug("[INGENICO] getCardDataForCardReadRequest - Encryption Type: " + cardEncryptionType);
        
        ingenicoCardData.setCardSource(ingenicoCardSource);
        log.debug("[INGENICO] onIngenicoCardReadDataAvailable - card source: " + ingenicoCardSource.name());

        ingenicoCardData.setPan(IngenicoVariableCommands.getPanOnDemand(ingenicoRbaWrapper));
        ingenicoCardData.setExpirationDate(IngenicoVariableCommands.getExpirationDateOnDemand(ingenicoRbaWrapper));
        ingenicoCardData.setFormatCode(IngenicoVariableCommands.getPaymentType(ingenicoRbaWrapper));
        ingenicoCardData.setServiceCode(IngenicoVariableCommands.getServiceCodeOnDemand(ingenicoRbaWrapper));

        // get the track data for the track fields
        ingenicoCardData.setTrack1(RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK1));
        // Tracks 1 and 2 come from RBA_API.GetParam directly rather than through the wrapper, for
        // every card source.
        ingenicoCardData.setTrack2(RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK2));


        // cardholder name and first/last name are not read for manual entry
        if (ingenicoCardSource != IngenicoCardSource.MANUAL_ENTRY) {
            String cardholderName = IngenicoVariableCommands.getAccountNameOnDemand(ingenicoRbaWrapper);
            ingenicoCardData.setCardholderName(cardholderName);
            // Both index 0 and index 1 are read, so parseSlashPair must return at least two
            // entries; a null half leaves that name field unset instead of writing null into it.
            String[] nameSplit = TrackDataParser.parseSlashPair(cardholderName);
            if (nameSplit[0] != null) {
                ingenicoCardData.setCardholderFirstName(nameSplit[0]);
            }
            if (nameSplit[1] != null) {
                ingenicoCardData.setCardholderLastName(nameSplit[1]);
            }
        }

        if (encrypted) {
            // The encrypted block is split by TrackDataParser: getKeyId yields the KSN and
            // getFourthField the encrypted tracks, the same split readTlvData applies to tag FF21.
            String encryptedTrack3Data = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK3);

            String encryptionKsn = TrackDataParser.getKeyId(encryptedTrack3Data);
            ingenicoCardData.setEncryptionKsn(encryptionKsn);

            String encryptedTrackData = TrackDataParser.getFourthField(encryptedTrack3Data);
            ingenicoCardData.setTrackAllEncrypted(encryptedTrackData);
        }

        // Read for every card source, including manual entry and unencrypted reads.
        String emvKeyDate = configurationHelper.getEmvKeyDate(ingenicoRbaWrapper);
        log.debug("[INGENICO] getCardDataForCardReadRequest - EMV Key Date: " + emvKeyDate);
        ingenicoCardData.setEmvKeyDate(emvKeyDate);

        return ingenicoCardData;
    }

    /**
     * Returns an empty IngenicoTlvData when the request status is "E", otherwise one holding every
     * tag GetTagParam yields for the M33_03 message.
     */
    public IngenicoTlvData readTlvData(){
        IngenicoTlvData ingenicoTlvData = new IngenicoTlvData();
        String emvStatus = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_STATUS);
        // Compared ignoring case, so "e" also skips the tag loop; a null status does not match and
        // the tags are still read.
        if (!"E".equalsIgnoreCase(emvStatus)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // loop to get each tag individually
            for (int res = RBA_API.GetTagParam(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST, out); res > 0; res = RBA_API.GetTagParam(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST, out)) {
                // Keeps the low 16 bits of the result as lowercase hex with no padding, e.g.
                // 0x9F26 gives "9f26" and 0x5A gives "5a".
                String currentTag = Integer.toHexString(((((int)(res)) & 65535)));
                StringBuilder hexValue = new StringBuilder();
                byte[] tagValue = out.toByteArray();

                // since each tag can have different length (ex 1 byte, 2 bytes etc.), build the value as a hex string
                for (int i=0; i < tagValue.length; i++) {
                    // Masking with 255 maps the signed byte to 0–255: byte -1 becomes 255 and
                    // prints "ff", whereas the unmasked int would print "ffffffff".
                    hexValue.append(String.format("%02x", ((((int)(tagValue[i])) & 255))));
                }

                // set tag and tag value to tlv object. Field FF21 should contain encrypted tracks and ksn
                if ("FF21".equalsIgnoreCase(currentTag)) {
                    ingenicoTlvData.setEncryptionKsn(TrackDataParser.getKeyId(hexValue.toString()));
                    ingenicoTlvData.setTrackAllEncrypted(TrackDataParser.getFourthField(hexValue.toString()));
                } else {
                    // Any tag other than FF21 is stored under its lowercase hex id with its hex
                    // value string.
                    ingenicoTlvData.putEmvTagValue(currentTag, hexValue.toString());
                }

                // reset output stream before looping
                out = new ByteArrayOutputStream();
            }

            // Runs once after the loop ends, even when no tag was returned.
            RBA_API.ResetTagParam(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST, -1);
        }
        return ingenicoTlvData;
    }

}
