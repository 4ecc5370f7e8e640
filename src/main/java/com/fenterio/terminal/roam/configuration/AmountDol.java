package com.fenterio.terminal.roam.configuration;

/**
 * Amount DOL: the tags returned when the card is read, before the amount is final.
 */
public class AmountDol extends DolTarget {
    private static final AmountDol INSTANCE = new AmountDol();

    private AmountDol() {
    }

    public static AmountDol getInstance() {
        return INSTANCE;
    }

    /**
     * The loaded list, as it stands when the transaction starts.
     */
    public static AmountDol create() {
        return INSTANCE;
    }
}
