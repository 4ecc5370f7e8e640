package com.fenterio.terminal.ingenico;

/**
 * <b>Description: </b> Dataclass containing a pin data
 * 
 * 
 */
public class IngenicoPinData {

	/** The encryption method. */
	private IngenicoPinEntryEncryptionMethod encryptionMethod = null;
	
	/** The ksn. */
	private String ksn = null;
	
	/** The pin data. */
	private String pinData = null;
	
	
	/**
	 * Gets the encryption method.
	 *
	 * @return the encryption method
	 */
	public IngenicoPinEntryEncryptionMethod getEncryptionMethod() {
		return encryptionMethod;
	}
	
	/**
	 * Sets the encryption method.
	 *
	 * @param encryptionMethod the new encryption method
	 */
	public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod encryptionMethod) {
		this.encryptionMethod = encryptionMethod;
	}
	
	/**
	 * Gets the ksn.
	 *
	 * @return the ksn
	 */
	public String getKsn() {
		return ksn;
	}
	
	/**
	 * Sets the ksn.
	 *
	 * @param ksn the new ksn
	 */
	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
	
	/**
	 * Gets the pin data.
	 *
	 * @return the pin data
	 */
	public String getPinData() {
		return pinData;
	}
	
	/**
	 * Sets the pin data.
	 *
	 * @param pinData the new pin data
	 */
	public void setPinData(String pinData) {
		this.pinData = pinData;
	}
}
