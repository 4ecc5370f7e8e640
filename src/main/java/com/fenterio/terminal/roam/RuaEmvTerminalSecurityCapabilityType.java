package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/***
 * Security capabilities of an EMV terminal.
 */
public enum RuaEmvTerminalSecurityCapabilityType {

    /**
     * Each constant's value is a single bit mask within one byte, and no two constants share a
     * bit, so several capabilities can be set in one byte.
     */
    SDA(0x80),
    DDA(0x40),
    CARD_CAPTURE(0x20),
    CDA(0x08);

    private static final Map<Integer, RuaEmvTerminalSecurityCapabilityType> BY_BIT_VALUE = new HashMap<Integer, RuaEmvTerminalSecurityCapabilityType>();

    // bit mask value for the terminal capability.
    private Integer bitValue = null;

    // @formatter:off
    static {
        // Keys are the Integer masks. Every constant is registered here when the class loads.
        for (RuaEmvTerminalSecurityCapabilityType type : EnumSet.allOf(RuaEmvTerminalSecurityCapabilityType.class)) BY_BIT_VALUE.put(type.getBitValue(), type);
    }
    // @formatter:on

    private RuaEmvTerminalSecurityCapabilityType(Integer bitValue) {
        this.bitValue = bitValue;
    }

    public Integer getBitValue() {
        return bitValue;
    }

    /**
     * The binary string built by getSecurityCapabilityTypeByHexString is read in base 2 and looked
     * up by mask value; returns null when it is not binary or the map holds no entry for it.
     */
    public static RuaEmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByBinaryString(String binaryValue) {
        try {
            Integer key = Integer.valueOf(binaryValue, 2);
            if (BY_BIT_VALUE.containsKey(key)) return BY_BIT_VALUE.get(key);
        } catch (NumberFormatException e) {
            // not a binary string
        }
        return null;
    }

    /**
     * @param hexStringValue hex string representation of a single byte.
     * @return the {@link RuaEmvTerminalSecurityCapabilityType} if present, null otherwise.
     */
    public static RuaEmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByHexString(String hexStringValue) {
        // Worked example: "08" parses to 8, "1000" in base 2, is padded to "00001000", and keeps
        // all eight characters, so SDA and DDA can be found too.
        BigInteger bigInteger = new BigInteger(hexStringValue, 16);
        String binaryValue = bigInteger.toString(2);
        binaryValue = String.format("%8s", binaryValue).replace(' ', '0').substring(0, 8);
        return getSecurityCapabilityTypeByBinaryString(binaryValue);
    }

    /**
     * @param value single byte.
     * @return the {@link RuaEmvTerminalSecurityCapabilityType} if present, null otherwise.
     */
    public static RuaEmvTerminalSecurityCapabilityType getSecurityCapabilityTypeByByte(byte value) {
        return getSecurityCapabilityTypeByHexString(HexDataUtil.byteArrayToHexString(new byte[] { value }));
    }

    /**
     * @param hexValue conditional bit flag for security capabilities
     * @return set of types for the given hex value.
     */
    public static Set<RuaEmvTerminalSecurityCapabilityType> getTypesForHexValue(int hexValue) {
        // A TreeSet of enum constants is ordered by declaration order (SDA, DDA, CARD_CAPTURE,
        // CDA), not by mask value.
        Set<RuaEmvTerminalSecurityCapabilityType> types = new TreeSet<RuaEmvTerminalSecurityCapabilityType>();
        for (int foundValue : BY_BIT_VALUE.keySet()) {
            // Any shared bit selects the type. Example: 0xC8 gives SDA, DDA and CDA. Unknown bits
            // are ignored, and 0 gives an empty set.
            if ((hexValue & foundValue) != 0) {
                types.add(BY_BIT_VALUE.get(foundValue));
            }
        }
        return types;
    }
}
