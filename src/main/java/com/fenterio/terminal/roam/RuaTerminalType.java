package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/***
 * EMV terminal types.
 */
public enum RuaTerminalType {

    /**
     * Worked example: 0x16 has bits 0x10, 0x04 and 0x02 set.
     */
    ONLINE_ONLY(0x16);

    private static final Map<Integer, RuaTerminalType> BY_ID = new HashMap<Integer, RuaTerminalType>();

    // ID for the terminal type.
    private Integer id = null;

    // @formatter:off
    static {
        for (RuaTerminalType type : EnumSet.allOf(RuaTerminalType.class)) BY_ID.put(type.getId(), type);
    }
    // @formatter:on

    private RuaTerminalType(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    /**
     * @param id checker for the EMV terminal type.
     * @return the {@link RuaTerminalType} if present, null otherwise.
     */
    public static RuaTerminalType getTerminalTypeById(Integer id) {
        // A null id finds no entry and returns null, not an exception.
        if (BY_ID.containsKey(id)) return BY_ID.get(id);
        return null;
    }

    /**
     * @param hexValue conditional bit flag for terminal types.
     * @return a set of types for the given hex value.
     */
    public static Set<RuaTerminalType> getTypesForHexValue(int hexValue) {
        // Any value that shares one bit with 0x16 yields ONLINE_ONLY. Example: 0x02 does, 0x01
        // does not.
        Set<RuaTerminalType> types = new TreeSet<RuaTerminalType>();
        for (int foundValue : BY_ID.keySet()) {
            // With only one constant, the result is either empty or holds ONLINE_ONLY.
            if ((hexValue & foundValue) != 0) {
                types.add(BY_ID.get(foundValue));
            }
        }
        return types;
    }
}
