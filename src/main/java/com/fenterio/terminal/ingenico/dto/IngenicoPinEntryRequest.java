/*
 * A mutable holder for the account number used in a PIN entry request, which starts out null.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoPinEntryRequest {
	
	private String accountNumber = null;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

}
