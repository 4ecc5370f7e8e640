/*
 * Builds the parameter map for an EMV complete-transaction command. The constructor seeds the
 * command and a response code list, and the setters add the auth code, response code, issuer data
 * and scripts. getAllParameters returns the live EnumMap, so values put later are seen by whoever
 * holds it.
 */
package com.fenterio.terminal.roam.dto;

import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.utils.HexUtils;

import java.util.EnumMap;

public class RuaSendCommandEmvCompleteTransactionRequest {
    private EnumMap<Parameter, Object> parameters = null;

    public RuaSendCommandEmvCompleteTransactionRequest() {
       // EnumMap keeps one value per Parameter, so a later put for the same key replaces the
       // earlier one, including the seeded entries.
       this.parameters = new EnumMap(Parameter.class);

        this.parameters.put(Parameter.Command, Command.EMVCompleteTransaction);
        this.parameters.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
    }

    public void setAuthCode(String value) {
        this.parameters.put(Parameter.AuthorizationCode, value);
    }

    public void setAuthResponseCode(String value, boolean offlineAuthorized, boolean cvmPerformed) {
        // A null code adds nothing, leaving any earlier response code and online result in the
        // map.
        if (value != null) {
            // Only "Z3", matched without regard to case, gives "02"; every other non-null code
            // gives "01".
            String resultOfOnlineProcess = value.equalsIgnoreCase("Z3") ? "02" : "01";
            this.parameters.put(Parameter.ResultofOnlineProcess, resultOfOnlineProcess);

            String responseCodeToUse = value;

            // The "01" code is swapped for "05" only when both flags are true: ("01", true, true)
            // sends "05", but ("01", true, false) keeps "01".
            if (value.equalsIgnoreCase("01") && offlineAuthorized && cvmPerformed) {
                responseCodeToUse = "05";
            }

            String hexValue = HexUtils.convertASCII2HexaDecimal(responseCodeToUse);

            this.parameters.put(Parameter.AuthorizationResponseCode, hexValue);
        }
    }

    public void setIssuerAuthData(String value) {
        this.parameters.put(Parameter.IssuerAuthenticationData, value);
    }

    public void setIssuerScript1(String value) {
        this.parameters.put(Parameter.IssuerScript1, value);
    }

    public void setIssuerScript2(String value) {
        this.parameters.put(Parameter.IssuerScript2, value);
    }

    public Object getParameterValue(Parameter param) {
        return this.parameters.get(param);
    }

    public void addParameterValue(Parameter param, String value) {
        this.parameters.put(param, value);
    }

    public EnumMap<Parameter, Object> getAllParameters() {
        return this.parameters;
    }
}
