package com.fenterio.commerce;

/**
 * The merchant's market segment, as the gateway's account settings name it
 */
public enum ECLAccountMarketSegment {
    SERVICE,
    RETAIL,
    UNKNOWN;

    public static ECLAccountMarketSegment getAccountMarketSegmentById(String id) {
        for (ECLAccountMarketSegment segment : values()) {
            if (segment.name().equalsIgnoreCase(id))
                return segment;
        }
        return UNKNOWN;
    }
}
