/*
 * Flags for which card entry methods a read may use. All four start false, so a new request
 * enables none until the matching enable method is called with true, and passing false turns a
 * method off again.
 */
package com.fenterio.terminal.roam.dto;

/**
 * Roam-specific implementation of card read request.
 */
public class RuaCardReadRequest {

	private boolean magstripeEnabled = false;
	private boolean contactlessEnabled = false;
	private boolean smartcardEnabled = false;
	private boolean manualEntryEnabled = false;

	public RuaCardReadRequest() {
	}

	public void enableMagstripe(boolean enabled) {
		magstripeEnabled = enabled;
	}

	public boolean isMagstripeEnabled() {
		return magstripeEnabled;
	}

	public void enableContactless(boolean enabled) {
		contactlessEnabled = enabled;
	}

	public boolean isContactlessEnabled() {
		return contactlessEnabled;
	}

	public void enableSmartcard(boolean enabled) {
		smartcardEnabled = enabled;
	}

	public boolean isSmartcardEnabled() {
		return smartcardEnabled;
	}

	public void enableManualEntry(boolean enabled) {
		manualEntryEnabled = enabled;
	}

	public boolean isManualEntryEnabled() {
		return manualEntryEnabled;
	}
}
