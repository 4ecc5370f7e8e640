/*
 * Holds the tag data of a transaction in two maps, EMV and non-EMV, keyed by upper-cased tag id,
 * plus separate fields for the encryption KSN, encrypted track data, encrypted PIN block and its
 * KSN, and an EMV key date. Callers store tags with the put methods and read them back by id in
 * any letter case. Non-EMV values may be hex text, which the decoding helpers turn into UTF-8
 * strings to derive the transaction language and the Interac account type.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IngenicoTlvData {

    /**
     * Package-private, so code can write these maps directly; the put methods upper-case every
     * key, and a lower-case key written directly would be missed by the getters, which upper-case
     * the id.
     */
    Map<String, String> emvTags = new HashMap<String, String>();
    Map<String, String> nonEmvTags = new HashMap<String, String>();

    private String encryptionKsn;

    private String trackAllEncrypted;

    private String encryptedPinBlockKsn;

    private String encryptedPinBlock;

    private String emvKeyDate;

    /**
     * tagId must be non-null because it is upper-cased; a value such as "ab" under "9f02" is
     * stored as "AB" under "9F02", and a null value is kept as an explicit entry, so the tag shows
     * in getEmvTags while getEmvTagValue returns null.
     */
    public void putEmvTagValue(String tagId, String tagValue) {
        if (tagValue != null) {
            emvTags.put(tagId.toUpperCase(), tagValue.toUpperCase());
        } else {
            emvTags.put(tagId.toUpperCase(), null);
        }
    }

    /**
     * Returns the map's live key view, not a copy, so it reflects later puts and removals.
     */
    public Set<String> getEmvTags() {
        return emvTags.keySet();
    }

    public String getEmvTagValue(String tagId) {
        return emvTags.get(tagId.toUpperCase());
    }

    public void removeEmvTagValue(String tagId) {
        // Tags are stored upper-cased
        emvTags.remove(tagId != null ? tagId.toUpperCase() : null);
    }

    /**
     * Unlike EMV values, this value keeps its case, since it may be hex text decoded later; tagId
     * must still be non-null.
     */
    public void putNonEmvTagValue(String tagId, String tagValue) {
        nonEmvTags.put(tagId.toUpperCase(), tagValue);
    }

    public Set<String> getNonEmvTags() {
        return nonEmvTags.keySet();
    }

    public String getNonEmvTagValue(String tagId) {
        return nonEmvTags.get(tagId.toUpperCase());
    }

    /**
     * Returns null when the tag is absent or its value cannot be converted to bytes, otherwise the
     * bytes read as UTF-8.
     */
    public String getNonEmvTagHexValueAsString(String tagId) {
        return decodeHexString(getNonEmvTagValue(tagId.toUpperCase()));
    }

    private String decodeHexString(String hexNormaliddNameValue) {
        if (hexNormaliddNameValue != null) {
            byte[] normalizedNameBytes = HexDataUtil.hexStringToByteArray(hexNormaliddNameValue);
            if (normalizedNameBytes != null) {
                return new String(normalizedNameBytes, TextUtil.UTF8);
            }
        }

        return null;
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

    public String getEncryptedPinBlockKsn() {
        return encryptedPinBlockKsn;
    }

    public void setEncryptedPinBlockKsn(String encryptedPinBlockKsn) {
        this.encryptedPinBlockKsn = encryptedPinBlockKsn;
    }

    public String getEncryptedPinBlock() {
        return encryptedPinBlock;
    }

    public void setEncryptedPinBlock(String encryptedPinBlock) {
        this.encryptedPinBlock = encryptedPinBlock;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    /**
     * Returns an all-UNSET result with a null name unless the USER_LANGUAGE tag is present; a
     * present but blank value still gives UNSET with a null name. Otherwise hex text such as
     * "656E" becomes "en", which is kept as the name and mapped by getLanguageCodeFromString,
     * while the country always stays UNSET.
     */
    public ECLLanguageInformation getTransactionLanguage() {
        if (nonEmvTags != null && nonEmvTags.containsKey(IngenicoNonEmvTag.USER_LANGUAGE.getTagId())) {
            ECLLanguageCode selectedLanguage = ECLLanguageCode.UNSET;
            String languageName = null;

            String languageValue = nonEmvTags.get(IngenicoNonEmvTag.USER_LANGUAGE.getTagId());
            if (TextUtil.isNotBlank(languageValue)) {
                languageName = new String(HexDataUtil.hexStringToByteArray(languageValue), TextUtil.UTF8);
                selectedLanguage = ECLLanguageCode.getLanguageCodeFromString(languageName);
            }

            return new ECLLanguageInformation(selectedLanguage, ECLCountryCode.UNSET, languageName, null);
        }

        return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET, null, null);
    }

    /**
     * Starts from UNSET and replaces it only when the Interac account-type tag exists and decodes
     * to non-blank text, which getAccountTypeById then maps to an account type.
     */
    public IngenicoAccountType getInteracCardAccountType() {
        IngenicoAccountType ingenicoAccountType = IngenicoAccountType.UNSET;
        if (nonEmvTags != null && nonEmvTags.containsKey(IngenicoNonEmvTag.ACCOUNT_TYPE_INTERAC.getTagId())) {
            String accountTypeValue = getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ACCOUNT_TYPE_INTERAC.getTagId());
            if (TextUtil.isNotBlank(accountTypeValue)) {
                ingenicoAccountType = IngenicoAccountType.getAccountTypeById(accountTypeValue);
            }
        }

        return ingenicoAccountType;
    }
}
