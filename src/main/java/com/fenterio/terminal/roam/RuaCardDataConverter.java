/*
 * Turns the parameter map returned by the reader API into a RuaCardData in one pass. It sets the
 * encryption flag first, then the read source and track format from the card type, then PAN,
 * expiry, decoded tracks and cardholder names. The encryption flag decides at the end whether KSN
 * and encrypted track data are copied. Helper classes under util do the hex decoding, the track
 * parsing and the encrypted-track check.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;
import com.fenterio.terminal.roam.util.CardTrackParser;
import com.fenterio.terminal.roam.util.EncryptedTrackChecker;
import com.fenterio.terminal.roam.util.HexDataUtil;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This is a mark up class to used in the conversion of parameters as defined in the Roam Unified API to the
 * {@link RuaCardData}
 * </p>
 */
public class RuaCardDataConverter {

    private static final Logger logger = LoggerFactory.getLogger(RuaCardDataConverter.class);

    /**
     * @param parameters Parameters that were defined and returned by Roam Unified API.
     * @return The {@link RuaCardData} that is a converted set of parameters.
     */
    public RuaCardData toCardData(Map<Parameter, Object> parameters) {
        RuaCardData data = new RuaCardData();

        boolean isEncryptedCard = false;
        RuaCardDataEncryptionType encType = RuaCardDataEncryptionType.GENERIC_TDES_DUKPT;
        // A card counts as encrypted only when the EncryptedTrack key is present and its value
        // passes EncryptedTrackChecker. A missing key leaves the flag false.
        if (parameters.containsKey(Parameter.EncryptedTrack)) {
            String encTracks = (String) parameters.get(Parameter.EncryptedTrack);
            if (EncryptedTrackChecker.isEncryptedTrack(encTracks)) {
                isEncryptedCard = true;
            }
        }
        data.setEncrypted(isEncryptedCard);

        // The value is null when the key is absent, and then the read source stays unset.
        CardType cardType = (CardType) parameters.get(Parameter.CardType);
        if (cardType != null) {
            RuaCardReadSource source = RuaCardReadSource.getCardSourceById(cardType.name());
            data.setCardReadSource(source);
        }

        // Only ContactlessEMV gets MSD_CONTACTLESS. Every other card type, including a missing
        // one, falls to EMV.
        if (cardType == CardType.ContactlessEMV) {
            data.setTrackDataFormat(RuaTrackDataFormat.MSD_CONTACTLESS);
        } else {
            data.setTrackDataFormat(RuaTrackDataFormat.EMV);
        }

        data.setPan((String) parameters.get(Parameter.PAN));
        data.setExpirationDate((String) parameters.get(Parameter.CardExpDate));
        // The format code is the constant "B" whatever the card type.
        data.setFormatCode("B");

        // Get the track values
        String track1 = HexDataUtil.hexStringToString((String) parameters.get(Parameter.Track1Data));
        // Track values arrive hex-encoded and are decoded to text before they are stored. Both
        // decoded tracks then feed CardTrackParser on the next lines.
        data.setTrack1(track1);
        String track2 = HexDataUtil.hexStringToString((String) parameters.get(Parameter.Track2Data));
        data.setTrack2(track2);

        String servicsCode = CardTrackParser.resolvePan(track1, track2);
        data.setServiceCode(servicsCode);

        String cardholderName = (String) parameters.get(Parameter.CardHolderName);
        data.setCardholderName(cardholderName);
        // Only indexes 0 and 1 of the split result are read. A null entry leaves that name field
        // unset.
        String[] names = CardTrackParser.splitSlashPair(cardholderName);
        if (names[0] != null) data.setCardholderFirstName(names[0]);
        if (names[1] != null) data.setCardholderLastName(names[1]);

        // For unencrypted cards the KSN and encrypted track are never copied, so they keep
        // whatever default RuaCardData gives them.
        if (isEncryptedCard) {
            String ksn = (String) parameters.get(Parameter.KSN);
            logger.debug("[RUA] convertRuaParametersToCardData - KSN: " + ksn);
            data.setEncryptionKsn(ksn);

            String encryptedTrack = (String) parameters.get(Parameter.EncryptedTrack);
            logger.debug("[RUA] convertRuaParametersToCardData - Encrypted Tracks: " + encryptedTrack);
            data.setTrackAllEncrypted(encryptedTrack);
        }

        return data;
    }
}
