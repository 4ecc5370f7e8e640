package com.fenterio.terminal.ingenico.dto;

/**
 * Immutable yes/no outcome of an amount verification, fixed at construction and read through
 * didAcceptAmount.
 */
public class IngenicoAmountVerificationResponse
{
    private boolean acceptedAmount = false;
    
    public IngenicoAmountVerificationResponse(boolean acceptedAmount)
    {
        this.acceptedAmount = acceptedAmount;
    }
    
    public boolean didAcceptAmount()
    {
        return this.acceptedAmount;
    }
}
