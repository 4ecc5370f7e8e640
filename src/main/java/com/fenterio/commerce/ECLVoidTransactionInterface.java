/*
 * A transaction that names, by identifier, the transaction it voids.
 */
package com.fenterio.commerce;

public interface ECLVoidTransactionInterface extends ECLTransactionInterface {
    String getTransactionIdentifier();

    void setTransactionIdentifier(String transactionIdentifier);
}
