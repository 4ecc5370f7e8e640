package com.fenterio.terminal.roam.configuration;

/**
 * Contact response DOL: the tags returned when a chip transaction completes.
 */
public class ContactResponseDol extends DolTarget {
    private static final ContactResponseDol INSTANCE = new ContactResponseDol();

    private ContactResponseDol() {
    }

    public static ContactResponseDol getInstance() {
        return INSTANCE;
    }

    /**
     * The loaded list, as it stands when the transaction starts.
     */
    public static ContactResponseDol create() {
        return INSTANCE;
    }
}
