/*
 * Lists the tender card types; each constant's text is the same as its name, and toString returns
 * that text.
 */
package com.fenterio.commerce;

enum CardType2 {

    CREDITCARD("CREDITCARD"), //$NON-NLS-1$
	GIFTCARD("GIFTCARD"), //$NON-NLS-1$
	CASH("CASH"), //$NON-NLS-1$
    DEBITCARD("DEBITCARD"), //$NON-NLS-1$
    ELECTRONICCHECK("ELECTRONICCHECK"); //$NON-NLS-1$

    private final String text;

    private CardType2(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matches each constant's text ignoring case, so "giftcard" returns GIFTCARD; a null or
     * unknown name throws IllegalArgumentException.
     */
    public static CardType2 fromText(final String text) throws IllegalArgumentException {
        if(text!=null){
	        for (final CardType2 elmFilter : values()) {
	            if (text.equalsIgnoreCase(elmFilter.text)) {
	                return elmFilter;
	            }
	        }
        }
        throw new IllegalArgumentException("No ConvergeCardType constant with text " + text + " found"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
