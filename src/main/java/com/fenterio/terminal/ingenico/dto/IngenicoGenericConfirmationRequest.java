/*
 * Builds a confirmation prompt with up to two buttons. The button texts are kept in a map keyed by
 * fixed identifiers, and callers read that map back through getButtonIdToPromptMap.
 */
package com.fenterio.terminal.ingenico.dto;

import java.util.HashMap;

public class IngenicoGenericConfirmationRequest {
	
	/**
	 * The enum names serve as map keys, and the setters below write only D and A.
	 */
	private enum BUTTON_IDS {
		A,
		B,
		C,
		D;
	}
	
	private String promptIdOrText = null;
	HashMap<String, String> buttonIdToPromptMap = new HashMap<>();
	
	public void setPromptIdOrText(String promptIdOrText) {
		this.promptIdOrText = promptIdOrText;
	}
	
	public String getPromptIdOrText() {
		return promptIdOrText;
	}
	
	public HashMap<String, String> getButtonIdToPromptMap() {
		return buttonIdToPromptMap;
	}
	
	/**
	 * Null or blank text is ignored, so any earlier value stays; otherwise the trimmed text
	 * replaces key D, so "  OK " is stored as "OK".
	 */
	public void setButtonPositive(String promptIdOrText) {
		if( promptIdOrText != null && !promptIdOrText.trim().isEmpty() ) {
			buttonIdToPromptMap.put(BUTTON_IDS.D.name(), promptIdOrText.trim());
		}
	}
	
	/**
	 * Follows the same rule as setButtonPositive, but under key A.
	 */
	public void setButtonNegative(String promptIdOrText) {
		if( promptIdOrText != null && !promptIdOrText.trim().isEmpty() ) {
			buttonIdToPromptMap.put(BUTTON_IDS.A.name(), promptIdOrText.trim());
		}
	}
	
}
