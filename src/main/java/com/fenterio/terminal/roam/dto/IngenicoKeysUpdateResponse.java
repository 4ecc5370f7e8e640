package com.fenterio.terminal.roam.dto;

/**
 * Holds the date of a keys update.
 */
public class IngenicoKeysUpdateResponse {
	
	/**
	 * Kept as the string it was given, with no parsing. Null until set.
	 */
	private String updatedDate;
	
	public String getUpdatedDate() {
		return updatedDate;
	}
	
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
}
