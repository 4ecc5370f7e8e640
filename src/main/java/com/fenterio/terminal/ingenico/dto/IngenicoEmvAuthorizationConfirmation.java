/*
 * Immutable result confirming an EMV authorization, built in one step from the EMV transaction
 * type, a confirmation response code, an EMV error response code and TLV data. There are no
 * setters, so all four values stay fixed after construction.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionType;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class IngenicoEmvAuthorizationConfirmation
{
    private IngenicoEmvTransactionType emvTransactionType = null;
    private IngenicoConfirmationResponseCode confirmationResponseCode = null;
    private IngenicoEmvErrorResponseCode errorResponseCode = null;
    private IngenicoTlvData tlvData = null;
    
    /**
     * No argument is checked, so any of the four values may be null; readers must test each one,
     * for example an absent error code.
     */
    public IngenicoEmvAuthorizationConfirmation(IngenicoEmvTransactionType emvTransactionType
                                              , IngenicoConfirmationResponseCode confirmationResponseCode
                                              , IngenicoEmvErrorResponseCode errorResponseCode
                                              , IngenicoTlvData tlvData)
    {
        this.emvTransactionType = emvTransactionType;
        this.confirmationResponseCode = confirmationResponseCode;
        this.errorResponseCode = errorResponseCode;
        this.tlvData = tlvData;
    }
    
    public IngenicoEmvTransactionType getEmvTransactionType()
    {
        return this.emvTransactionType;
    }
    
    public IngenicoConfirmationResponseCode getConfirmationResponseCode()
    {
        return this.confirmationResponseCode;
    }
    
    public IngenicoEmvErrorResponseCode getErrorResponseCode()
    {
        return this.errorResponseCode;
    }
    
    public IngenicoTlvData getTlvData()
    {
        // Returns the stored TLV reference itself, so changes made through it alter what this
        // confirmation holds.
        return this.tlvData;
    }
}
