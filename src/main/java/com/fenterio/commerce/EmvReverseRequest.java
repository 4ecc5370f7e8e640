/*
 * Builds an EMV reversal request that points to an earlier transaction by its identifier. It keeps
 * that transaction's outcome so callers can read it back through getOriginalOutcome.
 */
package com.fenterio.commerce;

class EmvReverseRequest extends TransactionRequest2 {

    protected String ssl_txn_id;
    private ECLEmvCardTransactionOutcome outcome;
    
    public EmvReverseRequest(ECLTerminalConfiguration cfg, ClientCredentials credentials,
            ECLEmvCardTransactionOutcome transactionOutcome) {
        super(cfg, credentials, ConvergeTransactionType2.EMV_REVERSE);
        this.ssl_txn_id = transactionOutcome.getIdentifier();
        this.outcome = transactionOutcome;
    }
    
    
    protected ECLEmvCardTransactionOutcome getOriginalOutcome(){
        return this.outcome;
    }

}
