/*
 * Handles each transaction request that arrives while a card reader is waiting for session keys.
 * Completing a card or EMV transaction and selecting an EMV application are refused: each reports
 * ECLTransactionIncorrectContinuation through the implementation's handleErrorBeforeInteraction,
 * the same path that carries real failures. Session keys sent in go straight to the
 * implementation's loader. Continuing cancels the waiting transaction. Failure and finish
 * notifications are acknowledged at once, and authorization is refused.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

/**
 * This is the waitingRequestedSessionKeys state for a {@link CardReader}
 * that is in the middle of a {@link com.fenterio.commerce.CardReaderTransaction}.
 *
 * Please see {@link CardReaderTransactionInProgressState} for more information.
 */
class CardReaderWaitingRequestedSessionKeysState extends CardReaderTransactionInProgressState
{
    @Override
    public void failTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECCError error,
                                final CardReaderStateMachine.TransactionStateListener transactionStateListener)
    {
        // The caller's error goes out unchanged through the same before-interaction path used for
        // the refused continuations below. The cast throws ClassCastException if the transaction
        // is not a CardReaderTransaction.
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, (CardReaderTransaction)transaction, error);
    }

    @Override
    public void completeEmvCardTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction,
                                           final ECLEmvCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener transactionStateListener)
    {
        // Completing an EMV transaction is not a valid step while keys are awaited. The outcome is
        // ignored and an incorrect-continuation error is reported instead.
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void completeCardTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction,
                                        final ECLCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener transactionStateListener)
    {
        // This is the same refusal as for EMV outcomes: the plain card outcome is dropped and the
        // transaction gets the incorrect-continuation error.
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, (CardReaderTransaction)transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void selectEmvApplication(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvApplication application, final CardReaderStateMachine.TransactionStateListener transactionStateListener)
    {
        // Selecting an application is refused the same way, and the chosen application is not
        // passed on.
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, (CardReaderTransaction) transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void sendSessionKeys(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final List<ECLSessionKey> sessionKeys,
                                final CardReaderStateMachine.TransactionStateListener transactionStateListener)
    {
        // The keys are routed through loadSessionKeys2 with a listener whose callbacks all have
        // empty bodies, so neither progress nor the load result is passed back here. The
        // transaction and transactionStateListener arguments are not used.
        loadSessionKeys2(cardReader, sessionKeys, new CardReaderStateMachine.LoadSessionKeysStateListener() {
            @Override
            public void loadedSessionKeys()
            {
            }

            @Override
            public void started()
            {
            }

            @Override
            public void alreadyThere()
            {
            }

            @Override
            public void inProgress()
            {
            }

            @Override
            public void progress(final ECLTransactionProgress progress)
            {
            }

            @Override
            public void completed()
            {
            }

            @Override
            public void failed(final ECCError error)
            {
            }
        });
    }

    @Override
    public void loadSessionKeys2(final CardReader cardReader, final List<ECLSessionKey> sessionKeys,
                                    final CardReaderStateMachine.LoadSessionKeysStateListener loadSessionKeysStateListener)
    {
        // The implementation does the loading and reports through the given listener; this state
        // adds nothing before or after.
        cardReader.getImplementation().loadSessionKeys(sessionKeys, loadSessionKeysStateListener);
    }

    @Override
    public void continueTransactionWithFlag(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction,
                                            final CardReaderStateMachine.TransactionStateListener transactionStateListener, final boolean continueTransactionIfPossible) {
		// The continueTransactionIfPossible flag is not read. In this state, continuing always
		// cancels the transaction that is waiting to start on the reader.
		cardReader.getImplementation().cancelTransactionWaitingForStartOnCardReader(transactionStateListener, (CardReaderTransaction) transaction);
    }

	@Override
	public void notifyTransactionFailed(final ECCError error, final CardReaderStateMachine.TransactionFailedListener transactionFailedListener)
	{
		// The error is not inspected; the listener is told failed() right away.
		transactionFailedListener.failed();
	}

	@Override
	public void finishTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction,
			final ECLTransactionOutcome outcome, final CardReaderStateMachine.TransactionCompletedListener transactionCompletedListener)
	{
		// The outcome is not inspected; completion is signalled directly.
		transactionCompletedListener.completed();
	}

    @Override
    public void startTransactionAuthorization(final CardReader cardReader,
			final CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome)
    {
        // No authorization may start while session keys are pending, so every request is
        // disallowed.
        transactionAuthorizationListener.disallow();
    }
}
