package com.fenterio.terminal.roam.configuration;

/**
 * Contact online DOL: the tags returned for online authorisation of a chip card.
 */
public class ContactOnlineDol extends DolTarget {
    private static final ContactOnlineDol INSTANCE = new ContactOnlineDol();

    private ContactOnlineDol() {
    }

    public static ContactOnlineDol getInstance() {
        return INSTANCE;
    }

    /**
     * The loaded list, as it stands when the transaction starts.
     */
    public static ContactOnlineDol create() {
        return INSTANCE;
    }
}
