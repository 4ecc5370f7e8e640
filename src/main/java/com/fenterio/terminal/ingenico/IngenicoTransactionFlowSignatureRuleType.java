/*
 * Enumerates the signature rules for non-EMV transaction flows; unlike the other enums, these
 * constants carry no code.
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoTransactionFlowSignatureRuleType {
    NON_EMV_CREDIT_SIGNATURE_REQUIRED,
    NON_EMV_SIGNATURE_REQUIRED,
    NON_EMV_NO_SIGNATURE_REQUIRED,
    NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE
}
