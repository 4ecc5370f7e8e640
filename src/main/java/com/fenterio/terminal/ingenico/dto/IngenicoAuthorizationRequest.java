/*
 * Bundles the values for a non-EMV authorization as a mutable bean: device serial number, account
 * data source, transaction code and amount, point-of-sale transaction number, PIN encryption
 * counter and block, card data and entry mode. Every setter stores its argument as given, with no
 * parsing, trimming or validation, so the formats of these strings are whatever the caller
 * supplies.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoCardData;

public class IngenicoAuthorizationRequest
{
    private String deviceSerialNumber = null;
    private String accountDataSource = null;
    private String transactionCode = null;
    /**
     * Kept as text rather than a money type, so no currency or decimal handling happens here; the
     * caller decides the format, for example whether a value is written as "12.50" or "1250".
     */
    private String transactionAmount = null;
    /**
     * Without an initializer this still starts null, the same as the other String fields.
     */
    private String posTransactionNumber;
    /**
     * Primitive int, so a request whose counter was never set reads 0, which cannot be told apart
     * from a real counter value of zero.
     */
    private int pinEncryptionCounter;
    private String pinEncryptedBlock = null;
    /**
     * Stores the reference passed in, so later changes to that card data object show through this
     * request.
     */
    private IngenicoCardData cardData = null;
    private ECLPosEntryMode posEntryMode = null;
    
    public String getDeviceSerialNumber()
    {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber)
    {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getAccountDataSource()
    {
        return accountDataSource;
    }

    public void setAccountDataSource(String accountDataSource)
    {
        this.accountDataSource = accountDataSource;
    }

    public String getTransactionCode()
    {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode)
    {
        this.transactionCode = transactionCode;
    }

    public String getTransactionAmount()
    {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount)
    {
        this.transactionAmount = transactionAmount;
    }

    public String getPosTransactionNumber()
    {
        return posTransactionNumber;
    }

    public void setPosTransactionNumber(String posTransactionNumber)
    {
        this.posTransactionNumber = posTransactionNumber;
    }

    public int getPinEncryptionCounter()
    {
        return pinEncryptionCounter;
    }

    public void setPinEncryptionCounter(int pinEncryptionCounter)
    {
        this.pinEncryptionCounter = pinEncryptionCounter;
    }

    public String getPinEncryptedBlock()
    {
        return pinEncryptedBlock;
    }

    public void setPinEncryptedBlock(String pinEncryptedBlock)
    {
        this.pinEncryptedBlock = pinEncryptedBlock;
    }
    
    public IngenicoCardData getCardData()
    {
        return cardData;
    }

    public void setCardData(IngenicoCardData cardData)
    {
        this.cardData = cardData;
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
