package com.fenterio.terminal.roam.configuration;

/**
 * Contactless online DOL: the tags returned for online authorisation of a tap.
 */
public class ContactlessOnlineDol extends DolTarget {
    private static final ContactlessOnlineDol INSTANCE = new ContactlessOnlineDol();

    private ContactlessOnlineDol() {
    }

    public static ContactlessOnlineDol getInstance() {
        return INSTANCE;
    }

    /**
     * The loaded list, as it stands when the transaction starts.
     */
    public static ContactlessOnlineDol create() {
        return INSTANCE;
    }
}
