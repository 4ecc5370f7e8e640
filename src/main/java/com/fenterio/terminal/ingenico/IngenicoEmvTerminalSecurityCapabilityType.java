/*
 * Turns the single-bit flags of a one-byte security capability value into enum constants, either
 * by exact match of one value or by testing every flag in a mask. When the class loads, a static
 * map is filled with each constant keyed by its bit value. The binary-string lookup reads that map
 * directly. The hex-string and byte lookups reduce their input to an eight-digit binary string and
 * delegate to it. The mask method tests each key against the given int.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum IngenicoEmvTerminalSecurityCapabilityType {
	SDA(0b10000000),
	DDA(0b01000000),
	CARD_CAPTURE(0b00100000),
	CDA(0b00001000);
	
	/* Map matching bit values to terminal security capability types */
	private static final Map<Integer, IngenicoEmvTerminalSecurityCapabilityType> typesByBitValue = 
			new HashMap<Integer, IngenicoEmvTerminalSecurityCapabilityType>();
	
	static {
		for (IngenicoEmvTerminalSecurityCapabilityType fc : EnumSet.allOf(IngenicoEmvTerminalSecurityCapabilityType.class)) {
			typesByBitValue.put(fc.getBitValue(), fc);
		}
	}
	
	private Integer bitValue = null;
	
	private IngenicoEmvTerminalSecurityCapabilityType(Integer bitValue) {
		this.bitValue = bitValue;
	}
	
	public Integer getBitValue() {
		return bitValue;
	}
	
	/**
	 * Parses value as base 2 and returns the constant whose bit value equals it exactly, or null
	 * when none does, so a combined value such as "11000000" (192) matches nothing;
	 * Integer.valueOf throws NumberFormatException on text that is not binary.
	 */
	public static IngenicoEmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByBinaryString(String value) {
		IngenicoEmvTerminalSecurityCapabilityType capabilityType = null;
		
		Integer key = Integer.valueOf(value, 2);
		if (typesByBitValue.containsKey(key)) {
			capabilityType = typesByBitValue.get(key);
		}
		
		return capabilityType;
	}
	
	/**
	 * Worked example: "8" gives "1000", padded to "00001000" (8), which is CDA; a longer result
	 * keeps its leftmost eight digits, so "180" gives "110000000" cut to "11000000" and returns
	 * null.
	 */
	public static IngenicoEmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByHexString(String value) {
		// Convert the hex string into a binary string, left-pad it with zeros to 8 digits
		// and keep eight digits
		return getSecurityCapabilityTypeByBinaryString(
			String.format("%8s", new BigInteger(value, 16).
                toString(2)).replace(' ', '0').substring(0,8));
	}
	
	public static IngenicoEmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByByte(byte value) {
		// Convert the byte into a hex string
		return getSecurityCapabilityTypeByHexString(HexDataUtil.byteArrayToHexString(new byte[] {value}));
	}
	
	/**
	 * Unlike the exact lookups, returns every constant whose bit is set, ignoring other bits; 0xC8
	 * (11001000) yields SDA, DDA and CDA, while 0x10 yields an empty set. The TreeSet keeps
	 * declaration order whatever order the HashMap iterates in.
	 */
	public static Set<IngenicoEmvTerminalSecurityCapabilityType> getTypesForHexValue(int hex) {
		// Determine the types that the hex value represents
		Set<IngenicoEmvTerminalSecurityCapabilityType> types = new TreeSet<IngenicoEmvTerminalSecurityCapabilityType>();
		
		// Test each check type value
		for (Iterator<Integer> typeValueIndex = typesByBitValue.keySet().iterator(); typeValueIndex.hasNext();) {
			Integer currentTypeValue = typeValueIndex.next();
			
			if ((hex & currentTypeValue) != 0) {
				types.add(typesByBitValue.get(currentTypeValue));
			}
		}
		
		return types;
	}
}
