/*
 * The entry capability, entry mode and card-present state are fixed at construction. Every other
 * field starts as null, false or a default and is filled in through setters, in any order. Account
 * type starts as UNSET and track format as UNSPECIFIED rather than null. The expiry string is not
 * checked when it is set; it is parsed each time it is read.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Card data from a swipe or a contactless mag-stripe read: the encrypted tracks, the masked PAN,
 * the cardholder name and the entry details. Readers fill the fields through the setters. The
 * expiry date is stored as the reader gives it (YYMM) and read back as a date.
 */
public class ECLMagStripeCardData extends ECLMagStripeOnlyData {

    /**
     * Not final, unlike the other constructor values, because setSource can replace the entry type
     * after construction.
     */
    private ECLCardEntryType source;
    private final ECLPosEntryCapability posEntryCapability;
    private final ECLPosEntryMode posEntryMode;
    private final ECLTriState cardPresent;
    private ECLCardType cardType;
    /**
     * Defaults to UNSET, so getAccountType returns null only if a caller passes null to
     * setAccountType.
     */
    private ECLAccountType accountType = ECLAccountType.UNSET;
    /**
     * Defaults to UNSPECIFIED, so getTrackDataFormat is non-null unless a caller sets null.
     */
    private ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.UNSPECIFIED;
    private ECLCardEncryptionFormat cardEncryptionFormat;
    private ECLCardReaderPin cardReaderPin;
    private String encryptedTrack1Data;
    private String encryptedTrack2Data;
    private String encryptedCombineTrack1Data;
    /**
     * Kept as the raw string the reader supplied; getExpirationDate converts it on every call, and
     * a bad value surfaces only then.
     */
    private String expirationDate;
    private String firstName;
    private String lastName;
    private String ksn;
    private String maskedPan;
    private String formatCode;
    private String serviceCode;
    /**
     * Exposed through getFallback; it stays false until setFallback(true) is called.
     */
    private boolean fallback;

    public ECLMagStripeCardData(ECLCardEntryType source, ECLPosEntryCapability posEntryCapability,
                                ECLPosEntryMode posEntryMode, ECLTriState cardPresent) {
        this.source = source;
        this.posEntryCapability = posEntryCapability;
        this.posEntryMode = posEntryMode;
        this.cardPresent = cardPresent;
    }

    public ECLCardEntryType getSource() {
        return source;
    }

    public void setSource(ECLCardEntryType source) {
        this.source = source;
    }

    public ECLPosEntryCapability getPosEntryCapability() {
        return posEntryCapability;
    }

    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public ECLCardType getCardType() {
        return cardType;
    }

    public void setCardType(ECLCardType cardType) {
        this.cardType = cardType;
    }

    public ECLAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(ECLAccountType accountType) {
        this.accountType = accountType;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat) {
        this.trackDataFormat = trackDataFormat;
    }

    public void setCardEncryptionFormat(ECLCardEncryptionFormat cardEncryptionFormat) {
        this.cardEncryptionFormat = cardEncryptionFormat;
    }

    public ECLCardReaderPin getCardReaderPin() {
        return cardReaderPin;
    }

    public void setCardReaderPin(ECLCardReaderPin cardReaderPin) {
        this.cardReaderPin = cardReaderPin;
    }

    public String getEncryptedTrack1Data() {
        return encryptedTrack1Data;
    }

    public void setEncryptedTrack1Data(String encryptedTrack1Data) {
        this.encryptedTrack1Data = encryptedTrack1Data;
    }

    public String getEncryptedTrack2Data() {
        return encryptedTrack2Data;
    }

    public void setEncryptedTrack2Data(String encryptedTrack2Data) {
        this.encryptedTrack2Data = encryptedTrack2Data;
    }

    public String getEncryptedCombineTrack1Data() {
        return encryptedCombineTrack1Data;
    }

    public void setEncryptedCombineTrack1Data(String encryptedCombineTrack1Data) {
        this.encryptedCombineTrack1Data = encryptedCombineTrack1Data;
    }

    /**
     * The expiry date as the first day of its month, or null when none was set or it is not a
     * YYMM value.
     */
    public Date getExpirationDate() {
        // An unset expiry yields null directly instead of reaching the parser.
        if (expirationDate == null) {
            return null;
        }
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads. Two-digit years resolve to the century that
        // places them within 80 years before and 20 years after the time the formatter is created.
        SimpleDateFormat format = new SimpleDateFormat("yyMM");
        // Strict parsing makes an impossible month fail. For example, "2513" throws here instead
        // of rolling month 13 over into January of the next year.
        format.setLenient(false);
        try {
            return format.parse(expirationDate);
        } catch (ParseException e) {
            // A malformed value becomes null, the same as an unset one, so callers cannot tell the
            // two cases apart.
            return null;
        }
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public boolean getFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }
}
