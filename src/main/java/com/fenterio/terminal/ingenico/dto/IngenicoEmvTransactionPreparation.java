/*
 * Holds one mutable IngenicoTlvData value for EMV transaction preparation, which stays null until
 * setTlvData is called.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class IngenicoEmvTransactionPreparation {
	private IngenicoTlvData tlvData = null;
	
	public void setTlvData(IngenicoTlvData tlvData) {
		this.tlvData = tlvData;
	}
	
	public IngenicoTlvData getTlvData() {
		return tlvData;
	}
}
