/*
 * Holds a cardholder validation method, the rule for applying it and the action to take if it
 * fails. There are no setters: the fields are set once in the constructor and are read through the
 * getters.
 */
package com.fenterio.terminal.ingenico;

public class CardholderValidationRecord {

    private CardholderValidationMethod validationMethod = null;
    private CardholderValidationRule validationRule = null;
    private CardholderValidationFailureAction failureAction = null;

    /**
     * Null arguments are stored as given, so each getter can return null.
     */
    public CardholderValidationRecord(CardholderValidationMethod validationMethod, CardholderValidationRule validationRule, CardholderValidationFailureAction failureAction) {
        this.validationMethod = validationMethod;
        this.validationRule = validationRule;
        this.failureAction = failureAction;
    }

    public CardholderValidationMethod getValidationMethod() {
        return validationMethod;
    }

    public CardholderValidationRule getValidationRule() {
        return validationRule;
    }

    public CardholderValidationFailureAction getFailureAction() {
        return failureAction;
    }

}
