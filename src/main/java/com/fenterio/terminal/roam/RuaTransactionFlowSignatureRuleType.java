package com.fenterio.terminal.roam;

/**
 * Types of transaction flow rules that determine whether a signature is required.
 */
public enum RuaTransactionFlowSignatureRuleType {

    /**
     * Constants carry no ids, so the name and the declaration order are their only identity.
     */
    NON_EMV_CREDIT_SIGNATURE_REQUIRED,
    NON_EMV_SIGNATURE_REQUIRED,
    NON_EMV_NO_SIGNATURE_REQUIRED,
    NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE;

}
