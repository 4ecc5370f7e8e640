package com.fenterio.commerce;

/*
 * Raised when the account's credentials are invalid.
 */
class AccountCredentialsException extends CommerceException {

    /**
     * Fixed message, with no cause or detail attached.
     */
    AccountCredentialsException() {
        super("Account credentials are invalid");
    }
}
