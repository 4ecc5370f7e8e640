/*
 * Holds a terminal's language, country and currency settings, together with its supported-language
 * list and an EMV key date. The main constructor and the country and currency setters replace null
 * with UNSET, whereas the language setters store null as given. The copy constructor puts the
 * source's list into a fresh ArrayList, so later edits to the source list do not reach the copy.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;

import java.util.ArrayList;
import java.util.List;

public class IngenicoTerminalConfiguration {

	private ECLLanguageCode defaultLanguageCode = ECLLanguageCode.UNSET;
	private ECLLanguageCode currentLanguageCode = ECLLanguageCode.UNSET;

	private ECLCountryCode countryCode = ECLCountryCode.UNSET;
	private ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;

	/**
	 * Starts at 1 while the list starts empty, so a new instance reports a count of 1 with no
	 * languages. The count is set only by setSupportedLanguages or the copy constructor and is
	 * never derived from the list size.
	 */
	private int supportedLanguagesCount = 1;
	private List<ECLLanguageCode> supportedLanguages = new ArrayList<>();
	
	private String emvKeyDate;

	/**
	 * Each null argument leaves the matching field at UNSET rather than null, and
	 * supportedLanguages and emvKeyDate keep their initial values.
	 */
	public IngenicoTerminalConfiguration(ECLLanguageCode defaultLanguageCode, ECLLanguageCode currentLanguageCode, ECLCountryCode countryCode, ECLCurrencyCode currencyCode) {
		if( defaultLanguageCode != null )
			this.defaultLanguageCode = defaultLanguageCode;
		if( currentLanguageCode != null )
			this.currentLanguageCode = currentLanguageCode;
		if( countryCode != null )
			this.countryCode = countryCode;
		if( currencyCode != null )
			this.currencyCode = currencyCode;
	}

	/**
	 * A null source leaves every field at its default. The list is copied into a new ArrayList
	 * whose elements are shared with the source, and a null list in the source makes this throw
	 * NullPointerException.
	 */
	public IngenicoTerminalConfiguration(IngenicoTerminalConfiguration stateToCopy) {
		if( stateToCopy != null ) {
			this.defaultLanguageCode = stateToCopy.getDefaultLanguageCode();
			this.currentLanguageCode = stateToCopy.getCurrentLanguageCode();
			this.countryCode = stateToCopy.getCountryCode();
			this.currencyCode = stateToCopy.getCurrencyCode();
			this.supportedLanguagesCount = stateToCopy.getSupportedLanguagesCount();
			this.supportedLanguages = new ArrayList<>(stateToCopy.getSupportedLanguages());
		}
	}

	public IngenicoTerminalConfiguration() {}

	public ECLLanguageCode getDefaultLanguageCode() {
		return defaultLanguageCode;
	}

	public ECLLanguageCode getCurrentLanguageCode() {
		return currentLanguageCode;
	}

	public ECLCountryCode getCountryCode() {
		return countryCode;
	}

	public ECLCurrencyCode getCurrencyCode() {
		return currencyCode;
	}

	public int getSupportedLanguagesCount() {
		return supportedLanguagesCount;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it are seen here.
	 */
	public List<ECLLanguageCode> getSupportedLanguages() {
		return supportedLanguages;
	}

	/**
	 * Stores null as given, unlike setCountryCode and setCurrencyCode, which both replace it with
	 * UNSET.
	 */
	public void setCurrentLanguageCode(ECLLanguageCode currentLanguageCode) {
		this.currentLanguageCode = currentLanguageCode;
	}

	public void setDefaultLanguageCode(ECLLanguageCode defaultLanguageCode) {
		this.defaultLanguageCode = defaultLanguageCode;
	}

	public void setCurrencyCode(ECLCurrencyCode currencyCode) {
		this.currencyCode = (currencyCode == null ? ECLCurrencyCode.UNSET : currencyCode);
	}

	public void setCountryCode(ECLCountryCode countryCode) {
		this.countryCode = (countryCode == null ? ECLCountryCode.UNSET : countryCode);
	}

	/**
	 * Keeps the caller's list itself and the given count unchanged; nothing checks that the count
	 * matches the list size, so passing a list of three with a count of two stores both as they
	 * are.
	 */
	public void setSupportedLanguages(List<ECLLanguageCode> supportedLanguages, int numberOfSupportedLanguages) {
		this.supportedLanguages = supportedLanguages;
		this.supportedLanguagesCount = numberOfSupportedLanguages;
	}
	
	public void setEmvKeyDate(String emvKeyDate) {
		this.emvKeyDate = emvKeyDate;
	}

	public String getEmvKeyDate() {
		return emvKeyDate;
	}
}
