/*
 * The caller builds a details object from the type and total, which are fixed, then narrows the
 * accepted entry types and card types. It then sets the gratuity, card presence, language and
 * original-transaction data before passing the object to startTransaction. The application
 * provider and entry type of the card actually read are recorded later through package-private
 * setters. Cashback is fixed off, and the trace audit number stays null until
 * generateSystemTraceAuditNumber is called.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

/**
 * What a card reader needs to run one transaction: its type and total, the card entry types and
 * card types it may accept, gratuity options, card presence and the data of a linked original.
 * A new details object accepts every card entry type and every card type.
 */
public class ECLCardReaderTransactionDetails {

    /**
     * Shared by every instance, so all trace audit numbers are drawn from the same pseudo-random
     * sequence.
     */
    private static final Random RANDOM = new Random();

    private final ECLTransactionType type;
    private final ECLMoney total;
    /**
     * Final, so the set is never replaced; it changes only through the add, remove and clear
     * methods. Because it starts full, adding has no effect until something is removed or cleared.
     * Example: to accept only EMV_CONTACT, call clearCardEntryTypes and then
     * addCardEntryType(EMV_CONTACT).
     */
    private final EnumSet<ECLCardEntryType> cardEntryTypes = EnumSet.allOf(ECLCardEntryType.class);
    /**
     * Unlike the entry types, this set is replaced whole by setAllowedPaymentTypes, and
     * getAllowedCards returns the live set, so edits made through it change these details.
     */
    private EnumSet<ECLCardType> allowedCards = EnumSet.allOf(ECLCardType.class);
    /**
     * UNKNOWN until setCardPresent is called.
     */
    private ECLTriState cardPresent = ECLTriState.UNKNOWN;
    private boolean gratuitySupported;
    private boolean gratuityCustomAmountAllowed;
    /**
     * Starts as an empty list rather than null, and the setter keeps the caller's own list.
     */
    private List<ECLGratuityQuickValue> gratuityQuickValues = new ArrayList<ECLGratuityQuickValue>();
    private boolean nonEmvCreditSignatureRequired;
    private String originalTransactionAid;
    private String systemTraceAuditNumber;
    private ECLLanguageInformation transactionLanguage;
    private ECLEmvApplicationProviderRid applicationProviderRid = ECLEmvApplicationProviderRid.UNSET;
    private ECLCardEntryType cardEntryType = ECLCardEntryType.UNSET;

    public ECLCardReaderTransactionDetails(ECLTransactionType type, ECLMoney total) {
        this.type = type;
        this.total = total;
    }

    public ECLTransactionType getType() {
        return type;
    }

    public ECLMoney getTotal() {
        return total;
    }

    public boolean doesSupportEntryMode(ECLCardEntryType entryType) {
        // Example: a new details object answers true for every entry type; after
        // removeCardEntryType(SWIPE) it answers false for SWIPE only.
        return cardEntryTypes.contains(entryType);
    }

    public void addCardEntryType(ECLCardEntryType entryType) {
        cardEntryTypes.add(entryType);
    }

    public void addCardEntryTypes(EnumSet<ECLCardEntryType> entryTypes) {
        cardEntryTypes.addAll(entryTypes);
    }

    public void removeCardEntryType(ECLCardEntryType entryType) {
        cardEntryTypes.remove(entryType);
    }

    public void clearCardEntryTypes() {
        cardEntryTypes.clear();
    }

    public EnumSet<ECLCardType> getAllowedCards() {
        return allowedCards;
    }

    public void setAllowedPaymentTypes(EnumSet<ECLCardType> allowedCards) {
        this.allowedCards = allowedCards;
    }

    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    public void setCardPresent(ECLTriState cardPresent) {
        this.cardPresent = cardPresent;
    }

    public boolean isGratuitySupported() {
        return gratuitySupported;
    }

    public void setGratuitySupported(boolean gratuitySupported) {
        this.gratuitySupported = gratuitySupported;
    }

    public boolean isGratuityCustomAmountAllowed() {
        return gratuityCustomAmountAllowed;
    }

    public void setGratuityCustomAmountAllowed(boolean gratuityCustomAmountAllowed) {
        this.gratuityCustomAmountAllowed = gratuityCustomAmountAllowed;
    }

    public List<ECLGratuityQuickValue> getGratuityQuickValues() {
        return gratuityQuickValues;
    }

    public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues) {
        this.gratuityQuickValues = gratuityQuickValues;
    }

    /**
     * No cashback is offered by the SDK's transactions.
     */
    public boolean isCashbackSupported() {
        return false;
    }

    public ECLMoney getCashbackLimit() {
        // Returns null, in line with isCashbackSupported returning false, so callers must not
        // dereference the limit.
        return null;
    }

    public boolean isNonEmvCreditSignatureRequired() {
        return nonEmvCreditSignatureRequired;
    }

    public void setIsNonEmvCreditSignatureRequired(boolean nonEmvCreditSignatureRequired) {
        this.nonEmvCreditSignatureRequired = nonEmvCreditSignatureRequired;
    }

    public String getOriginalTransactionAid() {
        return originalTransactionAid;
    }

    public void setOriginalTransactionAid(String originalTransactionAid) {
        this.originalTransactionAid = originalTransactionAid;
    }

    public String getSystemTraceAuditNumber() {
        return systemTraceAuditNumber;
    }

    /**
     * Sets a new six-digit system trace audit number.
     */
    public void generateSystemTraceAuditNumber() {
        // nextInt(1000000) yields 0 to 999999, and %06d pads with leading zeros to six digits.
        // Example: 42 becomes "000042". Calling this again replaces the number.
        systemTraceAuditNumber = String.format("%06d", RANDOM.nextInt(1000000));
    }

    public ECLLanguageInformation getTransactionLanguage() {
        return transactionLanguage;
    }

    public void setTransactionLanguage(ECLLanguageInformation transactionLanguage) {
        this.transactionLanguage = transactionLanguage;
    }

    /**
     * The application provider and entry type of the card read for this transaction; UNSET until
     * the reader has read an EMV card.
     */
    public ECLEmvApplicationProviderRid getApplicationProviderRid() {
        return applicationProviderRid;
    }

    /**
     * Package-private, so only code in this package records the card's provider and entry type;
     * apps can read them but not set them.
     */
    void setApplicationProviderRid(ECLEmvApplicationProviderRid applicationProviderRid) {
        this.applicationProviderRid = applicationProviderRid;
    }

    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    void setCardEntryType(ECLCardEntryType cardEntryType) {
        this.cardEntryType = cardEntryType;
    }
}
