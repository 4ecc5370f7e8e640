package com.fenterio.commerce;

/**
 * Processing codes of Interac debit transactions: the transaction type (00 purchase, 09 purchase
 * with cash back, 20 return) followed by the account it is drawn from (00 default, 10 savings,
 * 20 checking) and the to-account 00.
 */
public enum ECLInteracProcessingCode {
    UNKNOWN(""),
    SALE_DEFAULT("000000"),
    SALE_SAVINGS("001000"),
    SALE_CHECKING("002000"),
    SALE_CASHBACK_DEFAULT("090000"),
    SALE_CASHBACK_SAVINGS("091000"),
    SALE_CASHBACK_CHECKING("092000"),
    RETURN_DEFAULT("200000"),
    RETURN_SAVINGS("201000"),
    RETURN_CHECKING("202000");

    private final String code;

    ECLInteracProcessingCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The code depends on the account type and on cash back only; every entry type uses the same
     * codes.
     */
    public static ECLInteracProcessingCode getSaleProcessingCode(ECLAccountType accountType, ECLCardEntryType cardEntryType, boolean cashback) {
        if (accountType == ECLAccountType.SAVINGS) {
            return cashback ? SALE_CASHBACK_SAVINGS : SALE_SAVINGS;
        }
        if (accountType == ECLAccountType.CHECKING) {
            return cashback ? SALE_CASHBACK_CHECKING : SALE_CHECKING;
        }
        return cashback ? SALE_CASHBACK_DEFAULT : SALE_DEFAULT;
    }

    public static ECLInteracProcessingCode getReturnProcessingCode(ECLAccountType accountType, ECLCardEntryType cardEntryType) {
        if (accountType == ECLAccountType.SAVINGS) {
            return RETURN_SAVINGS;
        }
        if (accountType == ECLAccountType.CHECKING) {
            return RETURN_CHECKING;
        }
        return RETURN_DEFAULT;
    }
}
