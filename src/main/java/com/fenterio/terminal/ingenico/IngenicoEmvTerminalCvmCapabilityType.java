/*
 * Maps the five high bits of a cardholder-verification capability byte, 128 down to 8, to CVM
 * kinds. A static map from bit value to constant backs a single-type lookup by hex, byte or binary
 * text, which returns null unless the value is exactly one bit. It also backs getTypesForHexValue,
 * which collects every bit that is set.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum IngenicoEmvTerminalCvmCapabilityType {
	PLAINTEXT_PIN_VERIFICATION_BY_ICC(128),
	ENCIPHERED_PIN_VERIFICATION_ONLINE(64),
	SIGNATURE_VERIFICATION(32),
	ENCIPHERED_PIN_VERIFICATION_OFFLINE(16),
	NO_CVM_REQUIRED(8);
	
	private static final Map<Integer, IngenicoEmvTerminalCvmCapabilityType> typesByBitValue = new HashMap<Integer, IngenicoEmvTerminalCvmCapabilityType>();
	
	static {
	    for (IngenicoEmvTerminalCvmCapabilityType type : EnumSet.allOf(IngenicoEmvTerminalCvmCapabilityType.class)) {
	        typesByBitValue.put(type.getBitValue(), type);
	    }
	}
	
	private Integer bitValue = null;
	
	IngenicoEmvTerminalCvmCapabilityType(Integer bitValue)
	{        
	     this.bitValue = bitValue;
	}
	
	public Integer getBitValue()
	{
		return this.bitValue;
	}

    public static IngenicoEmvTerminalCvmCapabilityType getCvmCapabilityTypeByBinaryString(String binaryString)
    {
    	// Exactly one key bit must be set. "00100000" is 32 and returns SIGNATURE_VERIFICATION,
    	// but "00101000" is 40 and returns null.
    	Integer bitValue = Integer.valueOf(binaryString, 2);
    	if(typesByBitValue.containsKey(bitValue)){
    		return typesByBitValue.get(bitValue);
    	}
    	return null;
    }
    
    public static IngenicoEmvTerminalCvmCapabilityType getCvmCapabilityTypeByHexString(String hexString)
    {
    	// For example, "08" pads to "00001000", and all eight digits are kept. An empty or
    	// non-hex string throws NumberFormatException.
    	String tagHexValueAsBinary = String.format("%8s", new BigInteger(hexString, 16).toString(2)).replace(' ', '0');
		String typeBinaryValue = tagHexValueAsBinary.substring(0, 8);
    	return getCvmCapabilityTypeByBinaryString(typeBinaryValue);  
    }
    
    public static IngenicoEmvTerminalCvmCapabilityType getCvmCapabilityTypeByByte(byte capabilityByte)
    {
    	String capabilityHexString = HexDataUtil.byteArrayToHexString(new byte[]{capabilityByte});
    	return getCvmCapabilityTypeByHexString(capabilityHexString);
    }
    
    public static Set<IngenicoEmvTerminalCvmCapabilityType> getTypesForHexValue(int hexValue)
    {
    	// The low three bits, 0x07, match no key and are ignored. 0xE8 gives
    	// PLAINTEXT_PIN_VERIFICATION_BY_ICC, ENCIPHERED_PIN_VERIFICATION_ONLINE,
    	// SIGNATURE_VERIFICATION and NO_CVM_REQUIRED, in declaration order.
    	Set<IngenicoEmvTerminalCvmCapabilityType> types = new TreeSet<IngenicoEmvTerminalCvmCapabilityType>();
    	for(int eachKey : typesByBitValue.keySet()){
    		if( (hexValue & eachKey) != 0){
    			types.add(typesByBitValue.get(eachKey));
    		}
    	}
    	return types;
    }
}
