package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * The cardholder's answer to an amount confirmation: the amount and transaction type shown, and
 * whether the cardholder confirmed them.
 */
public class ECLCardReaderAmountConfirmationResult {

    private final ECLMoney amount;
    private final ECLTransactionType transactionType;
    private final boolean confirmed;

    public ECLCardReaderAmountConfirmationResult(ECLMoney amount, ECLTransactionType transactionType, boolean confirmed) {
        this.amount = amount;
        this.transactionType = transactionType;
        this.confirmed = confirmed;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public ECLTransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
