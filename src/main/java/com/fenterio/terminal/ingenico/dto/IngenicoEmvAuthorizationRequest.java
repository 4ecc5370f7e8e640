/*
 * Carries the inputs for an EMV authorization. The transaction type is fixed at construction, and
 * the card source, TLV data, base, gratuity and authorization amounts, language, and raw and
 * parsed POS entry modes are set afterward. Apart from the card source, every field starts null
 * and its setter stores the value as given.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class IngenicoEmvAuthorizationRequest
{
    private IngenicoTransactionType transactionType  = null;
    /**
     * Starts as UNSET instead of null, and setCardSource never stores null, so getCardSource never
     * returns null.
     */
    private IngenicoCardSource cardSource = IngenicoCardSource.UNSET;
    private IngenicoTlvData tlvData = null;
    /**
     * The three amounts are independent. Nothing here checks that base plus gratuity equals the
     * authorization amount, for example 10.00 plus 2.00 against 12.00.
     */
    private ECLMoney transactionBaseAmount = null;
    private ECLMoney transactionGratuityAmount = null;
    private ECLMoney transactionAuthAmount = null;
    private ECLLanguageInformation transactionLanguage = null;
    /**
     * The raw text and the parsed entry mode are stored separately and are not synchronized:
     * setting one leaves the other unchanged, so the caller must keep them consistent.
     */
    private String rawPosEntryMode = null;
    private ECLPosEntryMode posEntryMode = null;
        
    /**
     * There is no setter for the transaction type, so it cannot change after construction; a null
     * passed here stays null.
     */
    public IngenicoEmvAuthorizationRequest(IngenicoTransactionType transactionType)
    {        
        this.transactionType = transactionType;
    }
    
    public IngenicoTransactionType getTransactionType()
    {
        return this.transactionType;
    }
    
    public void setCardSource(IngenicoCardSource cardSource)
    {
        // Ignoring null keeps the non-null invariant. setCardSource(null) after a real source has
        // been set leaves that earlier source in place; it does not reset it to UNSET.
        if (cardSource != null)
        {
            this.cardSource = cardSource;
        }
    }
    
    public IngenicoCardSource getCardSource()
    {
        return this.cardSource;
    }
    
    public void setTlvData(IngenicoTlvData tlvData)
    {
        this.tlvData = tlvData;
    }
    
    public IngenicoTlvData getTlvData()
    {
        return this.tlvData;
    }
    
    public ECLMoney getTransactionBaseAmount()
    {
        return this.transactionBaseAmount;
    }

    public void setTransactionBaseAmount(ECLMoney transactionBaseAmount)
    {
        this.transactionBaseAmount = transactionBaseAmount;
    }

    public ECLMoney getTransactionGratuityAmount()
    {
        return this.transactionGratuityAmount;
    }

    public void setTransactionGratuityAmount(ECLMoney transactionGratuityAmount)
    {
        this.transactionGratuityAmount = transactionGratuityAmount;
    }

    public ECLMoney getTransactionAuthAmount()
    {
        return this.transactionAuthAmount;
    }

    public void setTransactionAuthAmount(ECLMoney transactionAuthAmount)
    {
        this.transactionAuthAmount = transactionAuthAmount;
    }

    public ECLLanguageInformation getTransactionLanguage()
    {
        return this.transactionLanguage;
    }

    public void setTransactionLanguage(ECLLanguageInformation transactionLanguage)
    {
        this.transactionLanguage = transactionLanguage;
    }
    
    public String getRawPosEntryMode()
    {
        return this.rawPosEntryMode;
    }
    
    public void setRawPosEntryMode(String rawPosEntryMode)
    {
        this.rawPosEntryMode = rawPosEntryMode;
    }
    
    public void setPosEntryMode(ECLPosEntryMode posEntryMode)
    {
        this.posEntryMode = posEntryMode;
    }

    public ECLPosEntryMode getPosEntryMode()
    {
        return posEntryMode;
    }
}
