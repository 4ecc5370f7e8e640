/*
 * Holds the TLV data and three money amounts for an EMV authorization; every field starts null and
 * is set independently, with no check that the amounts agree with each other.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.util.RuaTlvData;

public class RuaEmvAuthorizationRequest {
    private RuaTlvData tlvData = null;

    /**
     * Base, gratuity and auth amounts are separate fields; nothing here derives the auth amount
     * from the other two, so the caller must keep them consistent.
     */
    private ECLMoney transactionBaseAmount = null;
    private ECLMoney transactionGratuityAmount = null;
    private ECLMoney transactionAuthAmount = null;

    public void setTlvData(RuaTlvData value) {
        this.tlvData = value;
    }
    public RuaTlvData getTlvData() {
        return this.tlvData;
    }

    public ECLMoney getTransactionBaseAmount() {
        return this.transactionBaseAmount;
    }
    public void setTransactionBaseAmount(ECLMoney value) {
        this.transactionBaseAmount = value;
    }

    public ECLMoney getTransactionGratuityAmount() {
        return this.transactionGratuityAmount;
    }
    public void setTransactionGratuityAmount(ECLMoney value) {
        this.transactionGratuityAmount = value;
    }

    public ECLMoney getTransactionAuthAmount() {
        return this.transactionAuthAmount;
    }
    public void setTransactionAuthAmount(ECLMoney value) {
        this.transactionAuthAmount = value;
    }
}
