/*
 * Shared receipt state for account information, an optional custom message and the locale.
 * Subclasses read accountInformation directly.
 */
package com.fenterio.commerce;

import java.util.Locale;

abstract class ReceiptBase implements ECLReceiptInterface {
	protected ECLAccountInformation accountInformation;
	private String customMessage;
	/**
	 * Defaults to English (United States) until setLocale is called; the custom message starts as
	 * null.
	 */
	private Locale locale = new Locale("en", "US");

	public void setAccountInformation(ECLAccountInformation accountInformation) {
		this.accountInformation = accountInformation;
	}

	@Override
	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	public String getCustomMessage() {
		return customMessage;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
