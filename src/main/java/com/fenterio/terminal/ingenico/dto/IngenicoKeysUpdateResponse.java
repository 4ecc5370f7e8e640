/*
 * A mutable holder for the updated-date string of a key update reply, which starts out null.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoKeysUpdateResponse {
	private String updatedDate;

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
}
