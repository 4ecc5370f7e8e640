/*
 * Maps each Converge transaction kind to the text used on the wire. toString returns that text,
 * and fromText turns received text back into a constant.
 */
package com.fenterio.commerce;

enum ConvergeTransactionType {

    ACTIVATION("ACTIVATION"),
    RELOAD("RELOAD"),
    INQUIRY( "INQUIRY" ),
    GIFT_CARD_REDEMPTION("REDEMPTION"),
    SALE( "SALE" ),
    SIGNATURE("SIGNATURE"),
    UPDATE_TIP("UPDATE_TIP"),
    VOID("VOID"),
    RETURN( "RETURN" ),
    REFUND( "REFUND" ),
    PREAUTHORIZATION( "AUTHONLY" ),
    HISTORY( "HISTORY" ),
    ACCOUNT( "ACCOUNT" ),
    /**
     * Constant names and wire text differ here and for GIFT_CARD_REDEMPTION and PREAUTHORIZATION,
     * so lookups must compare wireValue rather than use valueOf.
     */
    DEBIT_SALE( "PURCHASE" ),
    FORCE("FORCE");

    private final String wireValue;

    private ConvergeTransactionType( String wireValue ) {
        this.wireValue = wireValue;
    }

    @Override
    public String toString() {
        return wireValue;
    }

    /**
     * The scan ignores case, so "sale" yields SALE; null or unmatched text falls through to the
     * exception.
     */
    public static ConvergeTransactionType fromText( String text ) throws IllegalArgumentException {
        if( text != null ) {
            for( ConvergeTransactionType type : ConvergeTransactionType.values() ) {
                if( text.equalsIgnoreCase( type.wireValue ) ) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException( "No ConvergeTransactionType constant with text " + text + " found" );
    }
}
