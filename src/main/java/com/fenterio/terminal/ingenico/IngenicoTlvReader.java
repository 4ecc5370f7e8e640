/*
 * Collects into an IngenicoTlvData the tag data the terminal returns for the EMV preparation,
 * authorization request and authorization confirmation messages. Each public read walks every tag
 * of one message through RBA_API.GetTagParam, sorting known non-EMV tags from EMV tags and storing
 * values as hex strings. It then decodes encrypted fields: track 3 text gives a KSN and encrypted
 * track data, and tag 99 is split by the PIN data reader into a PIN block and its KSN.
 * mergeTlvData combines the results of two messages into one container.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.TextUtil;
import com.fenterio.terminal.ingenico.util.TrackDataParser;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoTlvReader {

    //
    // Constants and enums
    //

    private static final Logger logger = LoggerFactory.getLogger(IngenicoTlvReader.class);

    //
    // Members
    //

    private IngenicoPinDataReader pinDataReader = new IngenicoPinDataReader();

    private IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

    //
    // Class visibility
    //

    /**
     * Default constructor.
     */
    public IngenicoTlvReader() {
        super();
    }

    //
    // Public contract
    //

    public IngenicoTlvData readPreparationResponse(final IngenicoRbaWrapper rbaWrapper) {

        // The three read methods differ only in the message read: tags are collected, encrypted
        // fields decoded, then the EMV key date from the configuration helper is attached.
        IngenicoTlvData retVal = readTlvData(rbaWrapper, MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE);
        decodeEncryptedData(rbaWrapper, retVal);
        retVal.setEmvKeyDate(configHelper.getEmvKeyDate(rbaWrapper));

        return retVal;
    }

    public IngenicoTlvData readAuthorizationRequest(final IngenicoRbaWrapper rbaWrapper) {

        IngenicoTlvData retVal = readTlvData(rbaWrapper, MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST);
        decodeEncryptedData(rbaWrapper, retVal);
        retVal.setEmvKeyDate(configHelper.getEmvKeyDate(rbaWrapper));

        return retVal;
    }

    public IngenicoTlvData readAuthorizationConfirmation(final IngenicoRbaWrapper rbaWrapper) {

        IngenicoTlvData retVal = readTlvData(rbaWrapper, MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION);
        decodeEncryptedData(rbaWrapper, retVal);
        retVal.setEmvKeyDate(configHelper.getEmvKeyDate(rbaWrapper));

        return retVal;
    }

    private IngenicoTlvData readTlvData(final IngenicoRbaWrapper rbaWrapper, final MESSAGE_ID messageId) {

        IngenicoTlvData retVal = new IngenicoTlvData();

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        String tagValue;
        String tagId;
        // Example: a result of 0x9F02 gives tag id "9f02", in lower-case hex with no leading
        // zeros; zero or a negative result ends the loop.
        int dataLength = RBA_API.GetTagParam(messageId, outStream);

        while (dataLength > 0) {

            // GetTagParam returns the tag id and writes the tag value to the stream
            tagId = Integer.toHexString(dataLength & 0xFFFF);
            tagValue = HexDataUtil.byteArrayToHexString(outStream.toByteArray());

            // Tags that IngenicoNonEmvTag recognizes go to the non-EMV map; every other tag, "99"
            // included, is stored as an EMV tag.
            if (IngenicoNonEmvTag.isKnownTagId(tagId)) {
                retVal.putNonEmvTagValue(tagId, tagValue);
                Object[] msgParam = new Object[] { messageId.name(), tagId, tagValue };
            }
            else {
                retVal.putEmvTagValue(tagId, tagValue);
                Object[] msgParam = new Object[] { messageId.name(), tagId, tagValue };
            }

            // A fresh stream per tag is needed because toByteArray returns everything written so
            // far; reusing one stream would prepend earlier values to each later tag.
            outStream = new ByteArrayOutputStream();
            dataLength = RBA_API.GetTagParam(messageId, outStream);
        }

        RBA_API.ResetTagParam(messageId, -1);
        return retVal;
    }

    //
    // Private
    //

    private void decodeEncryptedData(final IngenicoRbaWrapper rbaWrapper, final IngenicoTlvData emvData) {

        // Encrypted track 3 data
        if (emvData.getNonEmvTags().contains(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId())) {
            // The track 3 value is ASCII-hex. It is turned back into bytes and read as UTF-8 text,
            // and TrackDataParser takes the key id as the KSN and the fourth field as the
            // encrypted track data.
            String data3enc = emvData.getNonEmvTagValue(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId());
            byte[] b = HexDataUtil.hexStringToByteArray(data3enc);
            String text = new String(b, TextUtil.UTF8);
            emvData.setEncryptionKsn(TrackDataParser.getKeyId(text));
            emvData.setTrackAllEncrypted(TrackDataParser.getFourthField(text));
        }

        // Encrypted PIN block received as EMV tag 99
        if (emvData.getEmvTags().contains("99")) {

            // Get the string value of tag 99
            final String pinDataString = emvData.getEmvTagValue("99");
            // A blank tag 99 value is left in the EMV map as it is.
            if (pinDataString != null && !pinDataString.trim().isEmpty()) {

                // The data is ASCII-HEX encoded
                byte[] b = HexDataUtil.hexStringToByteArray(pinDataString);

                // Convert the byte array to a usefulstring
                String pds = new String(b, TextUtil.UTF8);

                // parsePinData splits by the configured encryption method. For DUKPT the last 20
                // characters become the KSN and the rest the PIN block, so 36 characters give a
                // 16-character block; otherwise the whole string is the block.
                IngenicoPinData pinData = pinDataReader.parsePinData(rbaWrapper, pds);

                emvData.setEncryptedPinBlockKsn(pinData.getKsn());
                emvData.setEncryptedPinBlock(pinData.getPinData());

                // Once decoded, tag 99 is removed, so the PIN block is reachable only through its
                // dedicated fields.
                emvData.removeEmvTagValue("99");
            }
        }
    }

    /**
     * Builds a new container. Every tag of dataOld is copied first, then each tag of dataNew is
     * written over it, so on a clash the newer value wins; a null argument contributes nothing.
     */
    public IngenicoTlvData mergeTlvData(IngenicoTlvData dataOld, IngenicoTlvData dataNew) {

        IngenicoTlvData retVal = new IngenicoTlvData();
        if (dataOld != null) {
            for (String tag : dataOld.getEmvTags()) {
                retVal.putEmvTagValue(tag, dataOld.getEmvTagValue(tag));
            }
            for (String tag : dataOld.getNonEmvTags()) {
                retVal.putNonEmvTagValue(tag, dataOld.getNonEmvTagValue(tag));
            }
        }
        if (dataNew != null) {
            for (String tag : dataNew.getEmvTags()) {
                if (retVal.getEmvTags().contains(tag)) {
                    String valueOld = retVal.getEmvTagValue(tag);
                    String valueNew = dataNew.getEmvTagValue(tag);
                    if (!valueOld.equalsIgnoreCase(valueNew)) {
                        String msg = "TLV Merge will overrwrite tag [" + tag + "] and value \"" + valueOld + "\" with value \"" + valueNew + "\"";
                    }
                }
                retVal.putEmvTagValue(tag, dataNew.getEmvTagValue(tag));
            }
            for (String tag : dataNew.getNonEmvTags()) {
                if (retVal.getNonEmvTags().contains(tag.toUpperCase())) {
                    String valueOld = retVal.getNonEmvTagValue(tag);
                    String valueNew = dataNew.getNonEmvTagValue(tag);
                    if (!valueOld.equalsIgnoreCase(valueNew)) {
                        String msg = "TLV Merge will overrwrite tag [" + tag + "] and value \"" + valueOld + "\" with value \"" + valueNew + "\"";
                    }
                }
                retVal.putNonEmvTagValue(tag, dataNew.getNonEmvTagValue(tag));
            }
        }
        return retVal;
    }

}
