/*
 * Waits on an EMV response after an error has already been recorded on the listener. When the
 * outcome arrives, it takes on that error and an approved outcome is reversed. It then either
 * cancels through the implementation for an on-demand disconnect or completes the transaction
 * directly.
 */
package com.fenterio.commerce;

class CardReaderErrorWhileEmvTransactionWaitingOnResponseState extends CardReaderEmvTransactionWaitingOnResponseState {
    /** {@inheritDoc} */
    @Override
    public void completeEmvCardTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener listener) {
        outcome.setError(listener.getError());

        if (outcome.isApproved()) {
            outcome.reverse();
        }
        ECLCommerceError commerceError = (ECLCommerceError) listener.getError();

        // A null error passes the cast above and takes the completion branch.
        if (commerceError != null && commerceError.getCode() == ECLCommerceError.Codes.ECLOnDemandDisconnect) {
            reader.getImplementation().cancelTransactionAfterEmvAuthorizationWithOutcome(listener, (CardReaderTransaction)transactionToken, outcome);
        } else {
            listener.transactionCompleted(transactionToken, outcome);
            listener.completed();
        }
    }
}
