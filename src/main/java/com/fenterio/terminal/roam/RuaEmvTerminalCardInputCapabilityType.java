/*
 * Decodes terminal card-input capability bits into MANUAL, MSR and CHIP through one static map
 * from bit value to constant. The byte lookup turns the byte into hex text, and the hex lookup
 * cuts that down to its low eight bits as binary text. The binary lookup returns a constant only
 * when the value equals exactly one bit, while getTypesForHexValue collects every constant whose
 * bit is set.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum RuaEmvTerminalCardInputCapabilityType {

	MANUAL (0x80), MSR (0x40), CHIP (0x20);


	private Integer bitValue = null;
	private static final Map<Integer, RuaEmvTerminalCardInputCapabilityType> typeByBitValue = new HashMap<Integer, RuaEmvTerminalCardInputCapabilityType>();

	static {
		// Enum constants are created before this static block runs, so each getBitValue() already
		// returns its constructor value here.
		for (RuaEmvTerminalCardInputCapabilityType type : EnumSet.allOf(RuaEmvTerminalCardInputCapabilityType.class)) {
			typeByBitValue.put(type.getBitValue(), type);
		}
	}
	
	private RuaEmvTerminalCardInputCapabilityType(Integer bitValue) {
		this.bitValue = bitValue;
	}
	
	public Integer getBitValue() {
		return this.bitValue;
	}

	public static RuaEmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByBinaryString(String binaryString)  {
		// Throws NumberFormatException on empty or non-binary text. For example, "00100000" gives
		// 32 and so CHIP, while "01100000" gives 96, which is not a key, so the method returns
		// null.
		Integer bitValue = Integer.valueOf(binaryString, 2);
		if (typeByBitValue.containsKey(bitValue)) {
			return typeByBitValue.get(bitValue);
		}
		return null;
	}

	public static RuaEmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByHexString(String hexString)  {
		// Short results are padded with zeros to eight digits, so "20" becomes "00100000". Longer
		// input keeps only its low byte, so "120" (binary 100100000) ends as CHIP.
		String binaryString = String.format("%8s", new BigInteger(hexString, 16).toString(2)).replace(' ', '0');
		binaryString = binaryString.substring(binaryString.length() - 8); // keep the last 8 bits
		return getCardInputCapabilityTypeByBinaryString(binaryString);
	}


	public static RuaEmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByByte(byte abyte)  {
		String hexString = HexDataUtil.byteArrayToHexString(new byte[]{abyte});
		return getCardInputCapabilityTypeByHexString(hexString);
	}

	
	public static Set<RuaEmvTerminalCardInputCapabilityType> getTypesForHexValue(int hexValue) {
		// A TreeSet orders enum constants by declaration order, so results come out as MANUAL,
		// MSR, CHIP whatever order the HashMap yields keys; 0x60 gives {MSR, CHIP} and 0x08 gives
		// an empty set.
		Set<RuaEmvTerminalCardInputCapabilityType> types = new TreeSet<RuaEmvTerminalCardInputCapabilityType>();
		
		for (int key : typeByBitValue.keySet()) {
			if ((hexValue & key) != 0) { // check whether the type's bit is set in the value
				types.add(typeByBitValue.get(key));
			}
		}
		
	    return types;
	}
	
}
