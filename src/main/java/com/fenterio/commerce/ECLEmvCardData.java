/*
 * Carries the data read from an EMV card for one transaction: the application provider, how the
 * card was entered, POS entry capability and mode, and the TLV tag data both as one string and as
 * a key-value map. The constructor fixes those values, while track data format, MAC, PIN block and
 * account type are filled in later through setters. Until set, track data format stays
 * UNSPECIFIED, account type stays UNSET, and the MAC and PIN block are null; POS entry capability
 * and mode may be null as well.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;

import java.util.HashMap;
import java.util.Map;

public class ECLEmvCardData {

    private ECLEmvApplicationProviderRid applicationProvider = ECLEmvApplicationProviderRid.UNSET;
    private Map<String, String> tlvDataAsMap = new HashMap<String, String>();
    private ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.UNSPECIFIED;
    private ECLCardEntryType source = ECLCardEntryType.UNSET;
    private ECLPosEntryCapability posEntryCapability = null;
    private ECLPosEntryMode posEntryMode = null;

    private String tlvDataAsString;
    private String macValue;
    private String pinBlock;
    private ECLAccountType accountType = ECLAccountType.UNSET;

    /**
     * The constructor arguments replace the field defaults, so passing null for the provider or
     * the source stores null rather than UNSET.
     */
    public ECLEmvCardData(ECLEmvApplicationProviderRid applicationProvider,
                          ECLCardEntryType source,
                          ECLPosEntryCapability posEntryCapability,
                          ECLPosEntryMode posEntryMode,
                          String tlvDataAsString,
                          Map<String, String> tlvDataAsMap) {

        this.applicationProvider = applicationProvider;
        this.source = source;
        this.posEntryCapability = posEntryCapability;
        this.posEntryMode = posEntryMode;
        this.tlvDataAsString = tlvDataAsString;

        // The caller's map is copied into this object's own HashMap, so later changes to the
        // argument do not reach it; a null map leaves it empty.
        if (tlvDataAsMap != null) {
            this.tlvDataAsMap.putAll(tlvDataAsMap);
        }
    }

    /**
     *
     * @return application provider used to generate the tag data
     */
    public ECLEmvApplicationProviderRid getApplicationProvider() {
        return applicationProvider;
    }

    /**
     *
     * @return source of card
     */
    public ECLCardEntryType getSource() {
        return source;
    }

    /**
     *
     * @return POS entry capability
     */
    public ECLPosEntryCapability getPosEntryCapability() {
        return posEntryCapability;
    }

    /**
     *
     * @return POS entry mode
     */
    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    /**
     *
     * @return EMV string
     */
    public String getTlvDataAsString() {
        return tlvDataAsString;
    }

    /**
     * Returns a fresh HashMap on every call, so callers can change the result without altering the
     * stored tags.
     */
    public Map<String, String> getTlvDataAsMap() {
        return new HashMap<>(tlvDataAsMap);
    }

    /**
     *
     * @return the type of track data (may be {@link ECLTrackDataFormat#UNSPECIFIED})
     */
    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public void setTrackDataFormat(ECLTrackDataFormat format) {
        trackDataFormat = format;
    }

    /**
     *
     * @return the MAC for the transaction
     */
    public String getMacValue() {
        return macValue;
    }

    public void setMacValue(String mac) {
        macValue = mac;
    }

    /**
     *
     * @return the PIN block for the transaction
     */
    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pb) {
        pinBlock = pb;
    }

    /**
     *
     * @return the account type specified by the cardholder (defaults to {@link ECLAccountType#UNSET})
     */
    public ECLAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(ECLAccountType type) {
        accountType = type;
    }
}
