package com.fenterio.commerce;

/**
 * The kinds of transaction; the order matters to switches on the ordinal
 */
public enum ECLTransactionType {
    SALE,
    LINKED_REFUND,
    STANDALONE_REFUND,
    VOID,
    PRE_AUTH_COMPLETE,
    PRE_AUTH,
    PRE_AUTH_DELETE,
    REFUND,
    FORCED_SALE,
    UNKNOWN;

    public static boolean isSale(ECLTransactionType type) {
        return type == SALE || type == FORCED_SALE;
    }

    public static boolean isRefund(ECLTransactionType type) {
        return type == LINKED_REFUND || type == STANDALONE_REFUND || type == REFUND;
    }
}
