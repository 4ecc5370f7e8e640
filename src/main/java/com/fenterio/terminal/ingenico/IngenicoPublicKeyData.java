/*
 * Holds one EMV certification authority public key as strings fixed in the constructor and read
 * back through getters; every field is final, so an instance never changes after it is built.
 */
package com.fenterio.terminal.ingenico;

/**
 * One EMV certification authority public key, as written into the terminal's EMV contact file.
 */
public class IngenicoPublicKeyData {

	/**
	 * The values are kept exactly as the caller passes them, with no parsing, length check or
	 * checksum check.
	 */
	private final String rId;
	private final String cAPublicKeyIndex;
	private final String cAPublicKey;
	private final String exponent;
	private final String checkSum;

	public IngenicoPublicKeyData(String rId, String hashId, String cAPublicKeyIndex, String digitalSignatureId,
			String cAPublicKey, String cAPublicKeyLength, String exponent, String checkSum) {
		this.rId = rId;
		this.cAPublicKeyIndex = cAPublicKeyIndex;
		this.cAPublicKey = cAPublicKey;
		this.exponent = exponent;
		this.checkSum = checkSum;
	}

	public String getrId() {
		return rId;
	}

	public String getcAPublicKeyIndex() {
		return cAPublicKeyIndex;
	}

	public String getcAPublicKey() {
		return cAPublicKey;
	}

	public String getExponent() {
		return exponent;
	}

	public String getCheckSum() {
		return checkSum;
	}
}
