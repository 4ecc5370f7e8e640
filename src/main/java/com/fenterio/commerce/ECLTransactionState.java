/*
 * Gateway states of a transaction. isCommitted counts full and partial commits alike, so
 * PARTIALLY_COMMITTED gives true while HOLD gives false.
 */
package com.fenterio.commerce;

/**
 * The gateway's state of a transaction
 */
public enum ECLTransactionState {
    COMMITTED,
    UNCOMMITTED,
    PARTIALLY_COMMITTED,
    HOLD,
    VOID,
    UNDER_REVIEW,
    FAILED_DUE_TO_POST_AUTH_RULE,
    FAILED_DUE_TO_FRAUD_PREVENTION,
    FAILED_DUE_TO_PRE_AUTH_RULE,
    UNKNOWN;

    public static boolean isCommitted(ECLTransactionState state) {
        return state == COMMITTED || state == PARTIALLY_COMMITTED;
    }
}
