/*
 * Decodes terminal CVM capability bits into five constants, from 0x80 down to 0x08, through a
 * static map from bit value to constant. Lookups pass from byte to hex text to binary text. The
 * single-value lookups return a constant only for a value equal to one defined bit, while
 * getTypesForHexValue returns every constant whose bit is set.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum RuaEmvTerminalCvmCapabilityType {

	PLAINTEXT_PIN_VERIFICATION_BY_ICC 	(0x80),
	ENCIPHERED_PIN_VERIFICATION_ONLINE 	(0x40),
	SIGNATURE_VERIFICATION				(0x20),
	ENCIPHERED_PIN_VERIFICATION_OFFLINE	(0x10),
	NO_CVM_REQUIRED						(0x08);

	private Integer bitValue = null;
	private static final Map<Integer, RuaEmvTerminalCvmCapabilityType> typeByBitValue = new HashMap<Integer, RuaEmvTerminalCvmCapabilityType>();

	static {
		// Runs after all enum constants exist, so each bitValue is already set when it is put into
		// the map.
		for (RuaEmvTerminalCvmCapabilityType type : EnumSet.allOf(RuaEmvTerminalCvmCapabilityType.class)) {
			typeByBitValue.put(type.getBitValue(), type);
		}
	}
	
	private RuaEmvTerminalCvmCapabilityType(Integer bitValue) {
		this.bitValue = bitValue;
	}
	
	public Integer getBitValue() {
		return this.bitValue;
	}

	public static RuaEmvTerminalCvmCapabilityType getCvmCapabilityTypeByBinaryString(String binaryString)  {
		// Binary text with no defined bit, or more than one, is not a key and yields null;
		// "00001000" gives 8 and so NO_CVM_REQUIRED.
		Integer key = Integer.valueOf(binaryString, 2);
		if (typeByBitValue.containsKey(key)) {
			return typeByBitValue.get(key);
		}
		return null;
	}

	public static RuaEmvTerminalCvmCapabilityType getCvmCapabilityTypeByHexString(String hexString)  {
		// Hex "08" becomes "1000" and is padded to "00001000"; for wider input only the low byte
		// decides the result.
		String binaryString = String.format("%8s", new BigInteger(hexString, 16).toString(2)).replace(' ', '0');
		binaryString = binaryString.substring(binaryString.length() - 8); // keep the last 8 bits
		return getCvmCapabilityTypeByBinaryString(binaryString);
	}


	public static RuaEmvTerminalCvmCapabilityType getCvmCapabilityTypeByByte(byte abyte)  {
		String hexString = HexDataUtil.byteArrayToHexString(new byte[]{abyte});
		return getCvmCapabilityTypeByHexString(hexString);
	}

	
	public static Set<RuaEmvTerminalCvmCapabilityType> getTypesForHexValue(int hexValue) {
		Set<RuaEmvTerminalCvmCapabilityType> types = new TreeSet<RuaEmvTerminalCvmCapabilityType>();
		
		for (int key : typeByBitValue.keySet()) {
			// For 0x48, the 0x40 and 0x08 bits match, giving ENCIPHERED_PIN_VERIFICATION_ONLINE
			// and NO_CVM_REQUIRED in declaration order; bits 0x04 to 0x01 match no constant and
			// are ignored.
			if ((hexValue & key) != 0) { // check whether the type's bit is set in the value
				types.add(typeByBitValue.get(key));
			}
		}
		
	    return types;
	}
	
	
}
