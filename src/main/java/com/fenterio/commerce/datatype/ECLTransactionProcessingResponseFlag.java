/*
 * One flag constant, naming failed MAC validation of an authorization request.
 */
package com.fenterio.commerce.datatype;

public enum ECLTransactionProcessingResponseFlag {
    AUTH_REQUEST_MAC_VALIDATION_FAILED,
    ;
}
