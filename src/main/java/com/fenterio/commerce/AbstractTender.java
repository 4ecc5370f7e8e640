/*
 * Keeps the address verification values a tender was given and answers the card questions on
 * behalf of tenders that are not cards. isCard compares getType with CARD, the other card queries
 * and requiresSpecifyingCardPresence answer false unless a subclass overrides them, and validate
 * always returns an empty error set.
 */
package com.fenterio.commerce;

import java.util.EnumMap;

/**
 * Common base for tenders: the AVS fields, and the answers of a tender that is not a card
 */
abstract class AbstractTender implements ECLTenderInterface, ECLTenderRequirementsInterface {
    /**
     * EnumMap keeps at most one value per field, so setting a field again replaces its earlier
     * value.
     */
    private final EnumMap<ECLAVSField, String> avsFields = new EnumMap<>(ECLAVSField.class);

    String getAvsValue(ECLAVSField field) {
        // Returns null for a field that was never set.
        return avsFields.get(field);
    }

    @Override
    public void setAVSField(ECLAVSField field, String value) {
        avsFields.put(field, value);
    }

    @Override
    public boolean hasAvsData(ECLAVSField field) {
        String value = avsFields.get(field);
        // A field set to an empty value counts as having no data, the same as one never set.
        return value != null && !value.isEmpty();
    }

    @Override
    public boolean isCard() {
        return getType() == ECLTenderType.CARD;
    }

    @Override
    public boolean isCreditCard() {
        return false;
    }

    @Override
    public boolean isDebitCard() {
        return false;
    }

    @Override
    public boolean isTokenizedCard() {
        return false;
    }

    @Override
    public boolean isManualCardEntry() {
        return false;
    }

    @Override
    public boolean hasMagStripeData() {
        return false;
    }

    @Override
    public boolean hasEmvData() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingCardPresence() {
        return false;
    }

    @Override
    public ECLValidationErrors validate(ECLTransactionType transactionType) {
        return new ECLValidationErrors();
    }
}
