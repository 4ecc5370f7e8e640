/*
 * Stores tag/value pairs from card data in two maps, one for EMV tags and one for non-EMV tags,
 * along with the encryption KSN, encrypted track data, EMV key date and track data format. Tag
 * names are upper-cased on every put, get and remove, so "9f02" and "9F02" refer to the same
 * entry. Non-EMV values can also be read back as hex decoded into text.
 */
package com.fenterio.terminal.roam.util;

import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * RuaTlvData stores all the emv tags information
 */
public class RuaTlvData {
    /**
     * These maps are package-private and not synchronized; code that reaches them directly skips
     * the upper-casing, so its keys must already be upper case.
     */
    Map<String, String> emvTags = new HashMap<>();
    Map<String, String> nonEmvTags = new HashMap<>();
    private String encryptionKsn;
    private String trackAllEncrypted;
    private String emvKeyDate;
    private RuaTrackDataFormat trackDataFormat;

    public void putEmvTagValue(String emvTag, String value) {
        // A null tag throws NullPointerException from toUpperCase, and a second put for the same
        // tag replaces the earlier value.
        emvTags.put(emvTag.toUpperCase(), value);
    }

    public Set<String> getEmvTags() {
        // Returns the map's live key view, so removing a tag from this set also removes its value.
        return emvTags.keySet();
    }

    public String getEmvTagValue(String emvTag) {
        return emvTags.get(emvTag.toUpperCase());
    }

    /**
     * A null tag becomes a null key; because puts never store one, nothing is removed and nothing
     * throws.
     */
    public void removeEmvTagValue(String emvTag) {
        // Keys are stored upper case
        emvTags.remove(emvTag != null ? emvTag.toUpperCase() : null);
    }

    public void putNonEmvTagValue(String nonEmvTag, String value) {
        nonEmvTags.put(nonEmvTag.toUpperCase(), value);
    }

    public Set<String> getNonEmvTags() {
        return nonEmvTags.keySet();
    }

    public String getNonEmvTagValue(String nonEmvTag) {
        return nonEmvTags.get(nonEmvTag.toUpperCase());
    }

    public String getNonEmvTagHexValueAsString(String nonEmvTag) {
        String nonEmvTagHexData = getNonEmvTagValue(nonEmvTag.toUpperCase());
        // Returns null when the tag is absent; otherwise the hex value becomes bytes and then text
        // in EncryptedTrackChecker.CHARSET.
        return decodeHexToString(nonEmvTagHexData);
    }

    private String decodeHexToString(String hexData) {
        String decodedData = null;
        if (hexData != null) {
            byte[] data = HexDataUtil.hexStringToByteArray(hexData);
            if (data != null) {
                decodedData = new String(data, EncryptedTrackChecker.CHARSET);
            }
        }
        return decodedData;
    }

    public String getEncryptionKsn() {
        return encryptionKsn;
    }

    public void setEncryptionKsn(String encryptionKsn) {
        this.encryptionKsn = encryptionKsn;
    }

    public String getTrackAllEncrypted() {
        return trackAllEncrypted;
    }

    public void setTrackAllEncrypted(String trackAllEncrypted) {
        this.trackAllEncrypted = trackAllEncrypted;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    public RuaTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public void setTrackDataFormat(RuaTrackDataFormat trackDataFormat) {
        this.trackDataFormat = trackDataFormat;
    }
}
