package com.fenterio.commerce;

/**
 * What a transaction still needs before it can be processed
 */
public interface ECLTransactionRequirementsInterface {
    boolean isTaxRequired();

    boolean isGratuityRequired();

    boolean isDiscountRequired();
}
