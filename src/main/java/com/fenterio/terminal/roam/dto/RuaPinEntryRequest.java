/*
 * Carries one account number string for PIN entry, null until setAccountNumber is called.
 */
package com.fenterio.terminal.roam.dto;

public class RuaPinEntryRequest {
    private String accountNumber = null;

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
