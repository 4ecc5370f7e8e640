/*
 * A mutable request naming a predefined message type and an optional display time, both null until
 * set.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;

public class IngenicoShowPredefinedMessageRequest {
	
	private IngenicoPredefinedMessageType predefinedMessageType = null;
	/**
	 * Boxed as an Integer, so it can stay null when no display time is set; no unit or range is
	 * checked here.
	 */
	private Integer displayTime = null;
	
	public void setPredefinedMessageType(IngenicoPredefinedMessageType predefinedMessageType) {
		this.predefinedMessageType = predefinedMessageType;
	}
	
	public IngenicoPredefinedMessageType getPredefinedMessageType() {
		return predefinedMessageType;
	}
	
	public void setDisplayTime(Integer displayTime) {
		this.displayTime = displayTime;
	}
	
	public Integer getDisplayTime() {
		return displayTime;
	}

}
