/*
 * Lists encryption key schemes, master/session and DUKPT, plus UNKNOWN.
 */
package com.fenterio.commerce;

public enum ECLEncryptionMethod {
    UNKNOWN,
    MASTER_SESSION,
    DUKPT;
}
