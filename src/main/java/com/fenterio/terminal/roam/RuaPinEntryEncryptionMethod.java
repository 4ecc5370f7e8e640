package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The different encryption methods that can be used for pin processing.
 */
public enum RuaPinEntryEncryptionMethod {

    /**
     * "-1" is in the map too, so it resolves to UNKNOWN, the same as unmatched ids.
     */
    UNKNOWN("-1"),
    MASTER_SESSION("0"),
    DUKPT("1");

    private static final Map<String, RuaPinEntryEncryptionMethod> BY_ID = new HashMap<String, RuaPinEntryEncryptionMethod>();

    private String id = null;

    // @formatter:off
    static {
        for (RuaPinEntryEncryptionMethod method : EnumSet.allOf(RuaPinEntryEncryptionMethod.class)) BY_ID.put(method.getId(), method);
    }
    // @formatter:on

    private RuaPinEntryEncryptionMethod(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @param id checker for the {@link RuaPinEntryEncryptionMethod} that is being requested from the use of the device.
     * @return the {@link RuaPinEntryEncryptionMethod} if found, else return {@link #UNKNOWN}.
     */
    public static RuaPinEntryEncryptionMethod getMethodById(String id) {
        // Exact string match: "01" does not find DUKPT. A null id also returns UNKNOWN, never
        // null.
        if (BY_ID.containsKey(id)) return BY_ID.get(id);
        return UNKNOWN;
    }
}
