/*
 * Holds a host authorization reply and classifies its response code into a prompt when it is
 * built. The constructor stores the date, response code, approval code, device serial number and
 * POS transaction number, then calls parseResponsePrompt once. No field has a setter, so the
 * prompt always matches the stored response code.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;

public class IngenicoAuthorizationResponse
{
    private String todaysDate = null;
    private String responseCode = null;
    private String approvalCode = null;    
    private String deviceSerialNumber = null;
    private String posTransactionNumber;
    /**
     * No shown code assigns this field after its initializer, so getIndexCode returns 0.
     */
    private int indexCode = 0;
    private IngenicoAuthorizationResponsePrompt responsePrompt;
    
    public IngenicoAuthorizationResponse(String todaysDate
                                       , String responseCode
                                       , String approvalCode
                                       , String deviceSerialNumber
                                       , String posTransactionNumber)
    {
        this.todaysDate = todaysDate;
        this.responseCode = responseCode;
        this.approvalCode = approvalCode;
        this.deviceSerialNumber = deviceSerialNumber;
        this.posTransactionNumber = posTransactionNumber;
        // Must follow the assignment to responseCode, since it reads the field rather than the
        // constructor argument.
        this.responsePrompt = parseResponsePrompt(this.responseCode);
    }
    
    public String getTodaysDate()
    {
        return this.todaysDate;
    }
    
    public String getResponseCode()
    {
        return this.responseCode;
    }
    
    public String getApprovalCode()
    {
        return this.approvalCode;
    }
    
    public String getDeviceSerialNumber()
    {
        return deviceSerialNumber;
    }

    public String getPosTransactionNumber()
    {
        return posTransactionNumber;
    }
    
    public IngenicoAuthorizationResponsePrompt getResponsePrompt()
    {
        return responsePrompt;
    }
    
    public int getIndexCode()
    {
        return indexCode;
    }
    
    /**
     * Upper-cases the code, so "np" and "NP" are treated the same, and tests exact "NP" before the
     * prefix checks; otherwise "NP" would match the "N" prefix and be declined. Traces: "a12"
     * gives "A12" and APPROVED, "NX" gives DECLINED, and null, "" or "Z9" keep the DECLINED
     * default.
     */
    private IngenicoAuthorizationResponsePrompt parseResponsePrompt(String responseCode)
    {
        IngenicoAuthorizationResponsePrompt responsePrompt = IngenicoAuthorizationResponsePrompt.DECLINED;

        if (responseCode != null)
        {
            String formattedResponseCode = responseCode.toUpperCase();

            if (formattedResponseCode.equals("NP"))
            {
                responsePrompt = IngenicoAuthorizationResponsePrompt.REENTER_PIN;
            }
            else if (formattedResponseCode.startsWith("A"))
            {
                responsePrompt = IngenicoAuthorizationResponsePrompt.APPROVED;
            }
            else if (formattedResponseCode.startsWith("E"))
            {
                responsePrompt = IngenicoAuthorizationResponsePrompt.DECLINED;
            }
            else if (formattedResponseCode.startsWith("N"))
            {
                responsePrompt = IngenicoAuthorizationResponsePrompt.DECLINED;
            }
        }

        return responsePrompt;
    }
}
