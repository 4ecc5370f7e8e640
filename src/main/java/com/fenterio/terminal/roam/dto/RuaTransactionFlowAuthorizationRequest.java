/*
 * Gathers what an authorization step needs: transaction, payment and account types, three amounts,
 * card data and PIN data. Every field starts null and is filled through independent setters, so
 * code reading this object must handle any field that was never set.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaAccountType;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaPinData;
import com.fenterio.terminal.roam.RuaTransactionType;

public class RuaTransactionFlowAuthorizationRequest {
    private RuaTransactionType transactionType = null;
    private RuaPaymentType paymentType = null;
    private RuaAccountType accountType = null;

    /**
     * The three amounts are stored separately; nothing here computes the auth amount from base and
     * gratuity or checks that they agree.
     */
    private ECLMoney transactionBaseAmount = null;
    private ECLMoney transactionGratuityAmount = null;
    private ECLMoney transactionAuthAmount = null;

    private RuaCardData cardData = null;
    /**
     * Nothing in this class requires PIN data; it stays null unless setPinData is called.
     */
    private RuaPinData pinData = null;

    public RuaTransactionType getTransactionType() {
        return this.transactionType;
    }

    public void setTransactionType(RuaTransactionType value) {
        this.transactionType = value;
    }

    public RuaPaymentType getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(RuaPaymentType value) {
        this.paymentType = value;
    }

    public RuaAccountType getAccountType() {
        return this.accountType;
    }

    public void setAccountType(RuaAccountType value) {
        this.accountType = value;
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

    public RuaCardData getCardData() {
        return this.cardData;
    }

    /**
     * Stores the given reference itself, so changes made to that card data object afterwards are
     * visible through getCardData.
     */
    public void setCardData(RuaCardData value) {
        this.cardData = value;
    }

    public RuaPinData getPinData() {
        return this.pinData;
    }

    public void setPinData(RuaPinData value) {
        this.pinData = value;
    }
}
