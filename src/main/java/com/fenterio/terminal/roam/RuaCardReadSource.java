package com.fenterio.terminal.roam;

/**
 * Where the card data was read from. The id is the reader's CardType name.
 */
public enum RuaCardReadSource {
    UNKNOWN(null),
    MAGSTRIPE("MagneticStripe"),
    CONTACTLESS("ContactlessEMV"),
    EMV_CONTACT("ContactEMV"),
    MANUAL_ENTRY(null);

    private final String id;

    RuaCardReadSource(String id) {
        this.id = id;
    }

    /**
     * Gives UNKNOWN, never null, for an id no source has.
     */
    public static RuaCardReadSource getCardSourceById(String id) {
        for (RuaCardReadSource source : values()) {
            if (source.id != null && source.id.equals(id)) {
                return source;
            }
        }
        return UNKNOWN;
    }
}
