/*
 * Maps the top three bits of a card-input capability byte to manual entry, magnetic stripe and
 * chip. A map built once from the constants serves two kinds of lookup. The hex, byte and
 * binary-string methods return one type or null, and getTypesForHexValue masks the value to
 * collect every type whose bit is set.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public enum IngenicoEmvTerminalCardInputCapabilityType {
	MANUAL(128),
	MSR(64),
	CHIP(32);
	
	/**
	 * The keys are the single-bit values 128, 64 and 32, so a lookup matches only a value equal to
	 * exactly one of them.
	 */
	private static final Map<Integer, IngenicoEmvTerminalCardInputCapabilityType> typesByBitValue = new HashMap<Integer, IngenicoEmvTerminalCardInputCapabilityType>();
	
	static {
	    for (IngenicoEmvTerminalCardInputCapabilityType type : EnumSet.allOf(IngenicoEmvTerminalCardInputCapabilityType.class)) {
	        typesByBitValue.put(type.getBitValue(), type);
	    }
	}
	
	private Integer bitValue = null;
	
	IngenicoEmvTerminalCardInputCapabilityType(Integer bitValue)
	{        
	     this.bitValue = bitValue;
	}
	
	public Integer getBitValue()
	{
		return this.bitValue;
	}

    /**
     * The text is parsed as base 2. For example, "01000000" is 64 and returns MSR, while
     * "11000000" is 192, which is not a key, so the result is null.
     */
    public static IngenicoEmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByBinaryString(String binaryString)
    {
    	Integer bitValue = Integer.valueOf(binaryString, 2);
    	if(typesByBitValue.containsKey(bitValue)){
    		return typesByBitValue.get(bitValue);
    	}
    	return null;
    }
    
    public static IngenicoEmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByHexString(String hexString)
    {
    	// Pads the binary form to eight digits and keeps digits 0 to 7, so "20" becomes "00100000".
    	// An empty or non-hex string makes BigInteger throw
    	// NumberFormatException.
    	String tagHexValueAsBinary = String.format("%8s", new BigInteger(hexString, 16).toString(2)).replace(' ', '0');
		String typeBinaryValue = tagHexValueAsBinary.substring(0, 8);
    	return getCardInputCapabilityTypeByBinaryString(typeBinaryValue);  
    }
    
    public static IngenicoEmvTerminalCardInputCapabilityType getCardInputCapabilityTypeByByte(byte capabilityByte)
    {
    	String capabilityHexString = HexDataUtil.byteArrayToHexString(new byte[]{capabilityByte});
    	return getCardInputCapabilityTypeByHexString(capabilityHexString);
    }
    
    public static Set<IngenicoEmvTerminalCardInputCapabilityType> getTypesForHexValue(int hexValue)
    {
    	// A TreeSet orders enums by declaration order, so 0xE0 gives MANUAL, MSR, CHIP and 0x60
    	// gives MSR, CHIP. A value with none of these bits gives an empty set.
    	Set<IngenicoEmvTerminalCardInputCapabilityType> types = new TreeSet<IngenicoEmvTerminalCardInputCapabilityType>();
    	for(int eachKey : typesByBitValue.keySet()){
    		if( (hexValue & eachKey) != 0){
    			types.add(typesByBitValue.get(eachKey));
    		}
    	}
    	return types;
    }
}
