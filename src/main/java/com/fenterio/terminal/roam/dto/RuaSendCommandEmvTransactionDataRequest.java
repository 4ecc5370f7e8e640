/*
 * Builds the EMV transaction data parameter map from an authorization amount and an optional
 * gratuity, each written as a 12-digit zero-padded number, plus fixed currency and country codes.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;

public class RuaSendCommandEmvTransactionDataRequest {
    private String transactionReference = null;

    private EnumMap<Parameter, Object> parameters = null;

    public RuaSendCommandEmvTransactionDataRequest(String transactionReference,
                                                   ECLMoney authAmount,
                                                   ECLMoney gratuityAmount) {
        this.parameters = new EnumMap(Parameter.class);
        this.transactionReference = transactionReference;

        // authAmount must not be null, because getAmount is called on it directly. The value is
        // padded to 12 digits, so 1234 becomes "000000001234".
        long authAmountInCents = authAmount.getAmount();
        String authAmountNumeric = String.format("%012d", authAmountInCents);
        addParameterValue(Parameter.AmountAuthorizedNumeric, authAmountNumeric);

        // Transaction currency code and terminal country code are both fixed to 840 (USD)
        addParameterValue(Parameter.TransactionCurrencyCode, "0840");
        addParameterValue(Parameter.TerminalCountryCode, "0840");

        // A null gratuity is sent as zero, giving "000000000000".
        long gratuityAmountInCents = gratuityAmount != null
                ? gratuityAmount.getAmount()
                : 0L;

        String gratuityAmountNumeric = String.format("%012d", gratuityAmountInCents);
        addParameterValue(Parameter.AmountOtherNumeric, gratuityAmountNumeric);
    }

    public Object getParameterValue(Parameter param) {
        return this.parameters.get(param);
    }

    /**
     * Values go into an EnumMap keyed by Parameter, so adding a key the constructor already set
     * overwrites it.
     */
    public void addParameterValue(Parameter param, String value) {
        this.parameters.put(param, value);
    }

    public EnumMap<Parameter, Object> getAllParameters() {
        return this.parameters;
    }
}
