package com.fenterio.commerce;

/**
 * Any EMV outcome that arrives in this state is reported as ECLTransactionCanceled.
 */
class CardReaderCanceledEmvTransactionWaitingOnResponseState extends CardReaderEmvTransactionWaitingOnResponseState {

    @Override
    public void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener listener) {
        // Replace original error with transaction canceled error
        outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        if (outcome.isApproved()) {
            // if outcome was originally approved transaction needs to be reversed
            outcome.reverse();
        }
        // Ends the transaction through the cancellation path instead of normal completion, using
        // the rewritten outcome.
        cardReader.getImplementation().cancelTransactionAfterEmvAuthorizationWithOutcome(listener,
                (CardReaderTransaction) transactionInterface, outcome);
    }
}
