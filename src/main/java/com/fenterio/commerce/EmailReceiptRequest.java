/*
 * Requests that a transaction's receipt be emailed. The constructor sets the trimmed recipient and
 * the transaction id, and defaults to sending to the customer only. The two methods can add a
 * merchant copy and set whether the stored customer email is updated.
 */
package com.fenterio.commerce;

class EmailReceiptRequest extends TransactionRequest2 {

    public String ssl_update_email;
    public String ssl_email;
    public String ssl_txn_id;
    public String ssl_do_customer_email;
    public String ssl_do_merchant_email;

    public EmailReceiptRequest(ECLTerminalConfiguration cfg, ClientCredentials credentials, String recipient, String txnId) {
        super(cfg, credentials, ConvergeTransactionType2.EMAILRECEIPT);
        // recipient must be non-null because trim() is called on it; whitespace at either end is
        // dropped.
        ssl_email = recipient.trim();
        ssl_txn_id = txnId;
        ssl_do_customer_email = "T";
        ssl_do_merchant_email = "F";
    }

    public void alsoSendToMerchantEmailAddress() {
        ssl_do_merchant_email = "T";
    }

    /**
     * Until this is called, ssl_update_email stays null and the field is not set either way.
     */
    public void updateCustomerEmailAddressStoredInTransaction(boolean b) {
        if (b) {
            ssl_update_email = "Y";
        } else {
            ssl_update_email = "N";
        }
    }

}
