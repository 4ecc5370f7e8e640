/*
 * Describes a pre-authorization by its amount and transaction identifier, both of which can be
 * read and set.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

public interface ECLPreAuthTransactionInterface extends ECLTransactionInterface {
    ECLMoney getAmount();

    void setAmount(ECLMoney amount);

    String getTransactionIdentifier();

    void setTransactionIdentifier(String transactionIdentifier);
}
