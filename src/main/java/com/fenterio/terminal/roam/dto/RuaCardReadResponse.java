package com.fenterio.terminal.roam.dto;

/**
 * Contains information about the result of the card read request.
 */
public class RuaCardReadResponse {

	/**
	 * Null until a card has been read and set.
	 */
	private RuaCardData cardData = null;
	
	public RuaCardReadResponse() {
	}
	
	public RuaCardData getCardData() {
		return cardData;
	}

	public void setCardData(RuaCardData cardData) {
		this.cardData = cardData;
	}
}
