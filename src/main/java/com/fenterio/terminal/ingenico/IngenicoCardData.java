/*
 * Holds the fields parsed from one terminal card read: clear or encrypted track data, PAN, expiry,
 * cardholder names, service code, key serial number, format code and EMV key date. The encrypted
 * flag is the switch the derived getters read, so isTrackDataSet and getCardEncryptionFormat both
 * change with setEncrypted. Each field starts as null, false or UNKNOWN and is filled only through
 * the setters.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;

import java.io.Serializable;

/**
 * Card data from one terminal card read.
 */
public class IngenicoCardData implements Serializable {

	/**
	 * An explicit id keeps serialized instances readable while the fields stay unchanged, instead
	 * of relying on a computed id.
	 */
	private static final long serialVersionUID = 1L;
	private String track1 = null;
	private String track2 = null;
	private String track1encrypted = null;
	private String track2encrypted = null;
	private String trackAllEncrypted = null;
	private String pan = null;
	private String expirationDate = null;
	private String cardholderName = null;
	private String cardholderFirstName = null;
	private String cardholderLastName = null;
	private String serviceCode = null;
	private boolean encrypted = false;
	private boolean fallback = false;
	/**
	 * Starts as UNKNOWN rather than null, so a source that was never set reads as UNKNOWN.
	 */
	private IngenicoCardSource cardSource = IngenicoCardSource.UNKNOWN;
	/**
	 * Key serial number, format code and EMV key date are stored exactly as set, with no parsing
	 * or checks.
	 */
	private String encryptionKsn = null;
	private String formatCode = null;
	private String emvKeyDate = null;

	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * This also flips isTrackDataSet and the result of getCardEncryptionFormat, since both read
	 * this flag.
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * True when the terminal encrypted the card data, so the tracks are expected in encrypted form.
	 */
	public boolean isTrackDataSet() {
		return encrypted;
	}

	public boolean isFallback() {
		return fallback;
	}

	/**
	 * One-way flag: once set, fallback cannot be cleared on this instance.
	 */
	public void setFallback() {
		fallback = true;
	}

	public IngenicoCardSource getCardSource() {
		return cardSource;
	}

	public void setCardSource(IngenicoCardSource cardSource) {
		this.cardSource = cardSource;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack1encrypted() {
		return track1encrypted;
	}

	public String getTrack2encrypted() {
		return track2encrypted;
	}

	public String getTrackAllEncrypted() {
		return trackAllEncrypted;
	}

	public void setTrackAllEncrypted(String trackAllEncrypted) {
		this.trackAllEncrypted = trackAllEncrypted;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	public String getCardholderFirstName() {
		return cardholderFirstName;
	}

	public void setCardholderFirstName(String cardholderFirstName) {
		this.cardholderFirstName = cardholderFirstName;
	}

	public String getCardholderLastName() {
		return cardholderLastName;
	}

	public void setCardholderLastName(String cardholderLastName) {
		this.cardholderLastName = cardholderLastName;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getEncryptionKsn() {
		return encryptionKsn;
	}

	public void setEncryptionKsn(String encryptionKsn) {
		this.encryptionKsn = encryptionKsn;
	}

	public String getFormatCode() {
		return formatCode;
	}

	public void setFormatCode(String formatCode) {
		this.formatCode = formatCode;
	}

	public String getEmvKeyDate() {
		return emvKeyDate;
	}

	public void setEmvKeyDate(String emvKeyDate) {
		this.emvKeyDate = emvKeyDate;
	}

	/**
	 * Terminal-encrypted data is in the terminal's generic TDES format; clear data has none.
	 */
	public ECLCardEncryptionFormat getCardEncryptionFormat() {
		// Example: after setEncrypted(true) this gives INGENICO_GENERIC_TDES; on a fresh instance,
		// or after setEncrypted(false), it gives NONE.
		return encrypted ? ECLCardEncryptionFormat.INGENICO_GENERIC_TDES : ECLCardEncryptionFormat.NONE;
	}
}
