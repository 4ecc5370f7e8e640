/*
 * Enumerates the card entry methods, each tied to a one-letter code that toString returns and
 * fromText maps back.
 */
package com.fenterio.commerce;

enum CardEntryMode {
    SWIPED("S"), //$NON-NLS-1$
    CHIP("C"), //$NON-NLS-1$
    CONTACTLESS("P"), //$NON-NLS-1$
    KEYED("K"); //$NON-NLS-1$

    private final String text;

    private CardEntryMode(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Scans every constant for a case-insensitive code match, so "c" yields CHIP; a null or
     * unmatched code throws IllegalArgumentException.
     */
    public static CardEntryMode fromText(final String text) throws IllegalArgumentException {
        if(text!=null){
	        for (final CardEntryMode elmFilter : values()) {
	            if (text.equalsIgnoreCase(elmFilter.text)) {
	                return elmFilter;
	            }
	        }
        }
        throw new IllegalArgumentException("No ConvergeCardEntry constant with text " + text + " found"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
