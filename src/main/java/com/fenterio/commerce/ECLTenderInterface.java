/*
 * Declares what a tender reports about its kind and card data, lets callers set AVS fields, and
 * validates the tender against a given transaction type.
 */
package com.fenterio.commerce;

/**
 * A means of payment for a transaction
 */
public interface ECLTenderInterface {
    boolean isCard();

    boolean isCreditCard();

    boolean isTokenizedCard();

    boolean isDebitCard();

    boolean isManualCardEntry();

    boolean hasMagStripeData();

    boolean hasEmvData();

    boolean hasAvsData(ECLAVSField field);

    ECLTenderType getType();

    void setAVSField(ECLAVSField field, String value);

    ECLValidationErrors validate(ECLTransactionType transactionType);
}
