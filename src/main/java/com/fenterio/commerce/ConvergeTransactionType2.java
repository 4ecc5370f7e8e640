package com.fenterio.commerce;

/**
 * represents the different converge transaction types.
 * 
 */
enum ConvergeTransactionType2 {

    /**
     * Each text is the transaction type string. It must stay unique ignoring case, because
     * fromText returns the first match in declaration order.
     */
    SALE_CASH("cashsale"),
    SALE_CREDITCARD("ccsale"),
    SALE_EMVCARD("emvchipsale"),
    SALE_EMV_SWIPE("emvswipesale"),
    SALE_DEBITCARD("dbpurchase"),
    SALE_GIFTCARD("egcsale"),
    LINKED_REFUND_CREDITCARD("ccreturn"),
    LINKED_REFUND_DEBITCARD("dbreturn"),
    REFUND_DEBIT_EMV_CHIP("emvchipdebitreturn"),
    VOID_CREDITCARD("ccvoid"),
    SALE_CREDITCARD_FORCE("ccforce"),

    PREAUTH_CREDITCARD("ccauthonly"),
    PREAUTH_COMPLETE("cccomplete"),
    PREAUTH_DELETE("ccdelete"),

    PREAUTH_EMVCARD("emvchipauthonly"),
    PREAUTH_EMV_SWIPE("emvswipeauthonly"),
    ACTIVATION_GIFTCARD("egcactivation"),

    RELOAD_GIFTCARD("egcreload"),
    BALANCEINQUIRY_GIFTCARD("egcbalinquiry"),
    BALANCEINQUIRY_CREDITCARD("ccbalinquiry"),
    BALANCEINQUIRY_DEBITCARD("dbbainquiry"),
    QUERY("txnquery"),
    EMAILRECEIPT("txnemail"),

    LOYALTY_REDEEM("ltredeem"),
    LOYALTY_REFUND("ltreturn"),
    LOYALTY_ISSUE("ltaddpoints"),
    LOYALTY_VOID("ltvoid"),

    LOYALTY_MEMBER_INQUIRY("ltmemberinquiry"),
    LOYALTY_PROMOTION_INQUIRY("ltinquiry"),
    LOYALTY_LEAD_INQUIRY("ltleadinquiry"),
    LOYALTY_ENROLLMENT("ltenrollment"),
    TERMINAL_SETUP("terminalsetup"),
    SIGNATURE("ccsignature"),
    EMV_UPDATE("emvchipupdatetxn"),
    EMV_REVERSE("emvreverse"),
    EMV_UPDATE_KEYS("emvkeyexchange"),
    SESSION_KEYS_RETRIEVAL("caddbkeyexchange"),
    STANDALONE_REFUND_CASH("cashcredit"),
    STANDALONE_REFUND_CREDITCARD("cccredit"),
    STANDALONE_REFUND_GIFTCARD("egccredit");

    private final String text;

    /**
     * initializes the transaction type.
     *
     * @param text the text
     */
    ConvergeTransactionType2(final String text) {
        this.text = text;
    }

    /**
     * returns the transaction type whose text matches the given text, ignoring case.
     *
     * @param text text of the transaction type.
     * @return the matching transaction type.
     * @throws IllegalArgumentException if text is null or matches no transaction type.
     */
    public static ConvergeTransactionType2 fromText(final String text) throws IllegalArgumentException {
        if (null != text) {
            // Linear scan over all constants; for example, both "CCSALE" and "ccsale" give
            // SALE_CREDITCARD.
            for (ConvergeTransactionType2 type : ConvergeTransactionType2.values()) {
                if (text.equalsIgnoreCase(type.text)) {
                    return type;
                }
            }
        }

        // Also reached for null input, in which case the message contains "text null".
        throw new IllegalArgumentException("No ConvergeAPITransactionType constant with text " + text + " found");
    }

    @Override
    public String toString() {
        // Returns the text, not the constant name, so concatenation and String.valueOf give, for
        // example, "ccsale". Use name() to get the constant's name.
        return this.text;
    }
}
