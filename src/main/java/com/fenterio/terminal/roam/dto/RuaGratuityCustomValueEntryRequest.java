/*
 * Carries the base transaction amount, fixed at construction and returned as the same ECLMoney
 * reference; null is accepted and passed through.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class RuaGratuityCustomValueEntryRequest {
    private ECLMoney baseTransactionAmount = null;

    public RuaGratuityCustomValueEntryRequest(ECLMoney baseTransactionAmount) {
        this.baseTransactionAmount = baseTransactionAmount;
    }

    public ECLMoney getBaseTransactionAmount() {
        return this.baseTransactionAmount;
    }
}
