/*
 * Lists predefined message kinds, each holding a display time of either 3 or -1, which is set by
 * the constructor and read through getDisplayTime.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPredefinedMessageType {
	AUTHORIZING(-1),
	PROCESSING(-1),
	TXN_CANCELLED(3),
	TXN_DECLINED(3),
	TXN_APPROVED(3),
	INVALID_PIN_REENTER(3),
	WAIT_PLEASE(-1),
	THANK_YOU(3),
	DEVICE_UPDATING(-1);
	
	/* Map matching display times to predefined message types */
	private static final Map<Integer, IngenicoPredefinedMessageType> typesByDisplayTime = 
			new HashMap<Integer, IngenicoPredefinedMessageType>();
	
	static {
		// Several constants share a display time, so each put replaces the previous one and only
		// two entries remain: -1 to DEVICE_UPDATING and 3 to THANK_YOU.
		for (IngenicoPredefinedMessageType fc : EnumSet.allOf(IngenicoPredefinedMessageType.class)) {
			typesByDisplayTime.put(fc.getDisplayTime(), fc);
		}
	}
	
	private Integer displayTime = -1;
	
	private IngenicoPredefinedMessageType(Integer displayTime) {
		this.displayTime = displayTime;
	}
	
	public Integer getDisplayTime() {
		return displayTime;
	}
}
