/*
 * Wraps the transaction amount passed to the constructor; it cannot be changed afterwards and may
 * be null.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class RuaGratuityInputRequest {
    private ECLMoney transactionAmount = null;

    public RuaGratuityInputRequest(ECLMoney transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public ECLMoney getTransactionAmount() {
        return this.transactionAmount;
    }
}
