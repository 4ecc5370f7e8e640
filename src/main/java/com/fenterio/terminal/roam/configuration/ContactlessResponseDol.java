package com.fenterio.terminal.roam.configuration;

/**
 * Contactless response DOL: the tags returned when a tap completes.
 */
public class ContactlessResponseDol extends DolTarget {
    private static final ContactlessResponseDol INSTANCE = new ContactlessResponseDol();

    private ContactlessResponseDol() {
    }

    public static ContactlessResponseDol getInstance() {
        return INSTANCE;
    }

    /**
     * The loaded list, as it stands when the transaction starts.
     */
    public static ContactlessResponseDol create() {
        return INSTANCE;
    }
}
