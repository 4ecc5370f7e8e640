/*
 * Serializable record of one card read: clear and encrypted track data, PAN, expiration,
 * cardholder names, service code, encryption details and how the card was read. Fields start null
 * or at fixed defaults and are filled through setters. Nothing here checks that fields agree, for
 * instance that the encrypted flag matches which track fields are set. A static split helper
 * breaks a string on a single character.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;

import java.io.Serializable;

/**
 * Roam-specific implementation of card data.
 */
public class RuaCardData implements Serializable {
	
	/**
	 * Serialization version.
	 **/
	private static final long serialVersionUID = -7834638675904743964L;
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
	/**
	 * A plain flag that is not derived from which of the clear or encrypted track fields hold
	 * data.
	 */
	private boolean encrypted = false;
	/**
	 * Starts false and can only be raised: setFallback takes no argument, and nothing on this
	 * class clears it again.
	 */
	private boolean fallback = false;
	/**
	 * Defaults to UNKNOWN rather than null, so a read source is reported even when
	 * setCardReadSource is never called.
	 */
	private RuaCardReadSource cardReadSource = RuaCardReadSource.UNKNOWN;
	private String encryptionKsn = null;
	private String formatCode = null;
	private String emvKeyDate = null;
	/**
	 * Has a non-null default encryption format, whereas trackDataFormat below stays null until
	 * set.
	 */
	private ECLCardEncryptionFormat cardEncryptionFormat = ECLCardEncryptionFormat.ROAM_GENERIC_TDES;
	private RuaTrackDataFormat trackDataFormat;

	/**
	 * Constructs a new instance.
	 */
	public RuaCardData() {
	}
	
	public boolean isEncrypted() {
		return encrypted;
	}
	
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	
	public boolean isFallback() {
		return fallback;
	}
	
	public void setFallback() {
		fallback = true;
	}
	
	public RuaCardReadSource getCardReadSource() {
		return cardReadSource;
	}
	
	public void setCardReadSource(RuaCardReadSource cardReadSource) {
		this.cardReadSource = cardReadSource;
	}
	
	public String getTrack1() {
		return this.track1;
	}
	
	public void setTrack1(String track1) {
		this.track1 = track1;
	}
	
	public String getTrack2() {
		return track2;
	}
	
	public void setTrack2(String track2) {
		this.track2 = track2;
	}
	
	public String getTrack1encrypted() {
		return track1encrypted;
	}
	
	public void setTrack1encrypted(String track1encrypted) {
		this.track1encrypted = track1encrypted;
	}
	
	public String getTrack2encrypted() {
		return track2encrypted;
	}
	
	public void setTrack2encrypted(String track2encrypted) {
		this.track2encrypted = track2encrypted;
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
	
	public String getCardholderName() {
		return cardholderName;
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
	
	public void setFormatCode(String formatCode) {
		this.formatCode = formatCode;
	}
	
	public String getFormatCode() {
		return this.formatCode;
	}
	
	public String getEmvKeyDate() {
		return this.emvKeyDate;
	}
	
	public void setEmvKeyDate(String emvKeyDate) {
		this.emvKeyDate = emvKeyDate;
	}
	
	public ECLCardEncryptionFormat getCardEncryptionFormat() {
		return cardEncryptionFormat;
	}

	public void setCardEncryptionFormat(ECLCardEncryptionFormat cardEncryptionFormat) {
		this.cardEncryptionFormat = cardEncryptionFormat;
	}

	/**
	 * Splits a string into the parts separated by a character.
	 * @param toTokenize the string to split
	 * @param delim the separator
	 * @return an array of the separated substrings
	 */
	static String[] split( String toTokenize, char delim ) {
		// First pass counts delimiters so the array can be sized exactly: n delimiters give n + 1
		// tokens. No regular expression is used and trailing empty tokens are kept, unlike
		// String.split, and a null input throws NullPointerException at length().
		int count = 0;
		for ( int i = 0; i < toTokenize.length(); ++i ) {
			if ( toTokenize.charAt( i ) == delim )
				++count;
		}
		++count;    // one more token than number of delimiters
		StringBuffer[] results = new StringBuffer[count]; // array of StringBuffer
		for ( int i = 0; i < results.length; ++i )
			results[i] = new StringBuffer();
		int whichResult = 0;
		// Second pass appends each non-delimiter character to the current token and moves to the
		// next token at each delimiter, so adjacent, leading and trailing delimiters all yield
		// empty strings. For example, "a,,b" on ',' counts 2 delimiters and returns ["a", "",
		// "b"], "a," returns ["a", ""], and an empty string returns [""].
		for ( int i = 0; i < toTokenize.length(); ++i ) {
			char c = toTokenize.charAt( i );
			if ( c == delim ) {
				++whichResult;
			}
			else {
				results[whichResult].append( c );
			}
		}
		String resultsString[] = new String[results.length];
		for ( int i = 0; i < results.length; ++i )
			resultsString[i] = results[i].toString();
		return resultsString;
	}

	public RuaTrackDataFormat getTrackDataFormat() {
		return trackDataFormat;
	}

	public void setTrackDataFormat(RuaTrackDataFormat trackDataFormat) {
		this.trackDataFormat = trackDataFormat;
	}
}
