/*
 * Carries the transaction type and the final amount for an amount confirmation step. Both start
 * null and are set independently with no checks, so a reader must handle either one being missing.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoAmountVerificationRequest
{
    private IngenicoTransactionType transactionType = null;
    private ECLMoney finalAmount = null;
        
    public void setTransactionType(IngenicoTransactionType transactionType)
    {
        this.transactionType = transactionType;
    }

    public IngenicoTransactionType getTransactionType()
    {
        return transactionType;
    }
    
    public void setFinalAmount(ECLMoney finalAmount)
    {
        this.finalAmount = finalAmount;
    }

    public ECLMoney getFinalAmount()
    {
        return finalAmount;
    }
}
