package com.fenterio.commerce;

/*
 * Raised when the account vendor info fields are invalid.
 */
class AccountVendorInfoException extends CommerceException {

    /**
     * Fixed message, with no cause or detail attached.
     */
    AccountVendorInfoException() {
        super("Account vendor info fields are invalid");
    }
}
