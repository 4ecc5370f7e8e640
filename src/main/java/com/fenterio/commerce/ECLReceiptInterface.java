/*
 * A receipt that can be validated, reports its type, and accepts a custom message.
 */
package com.fenterio.commerce;

public interface ECLReceiptInterface {
    ECLCommerceError validate();

    ECLReceiptType getType();

    void setCustomMessage(String customMessage);
}
