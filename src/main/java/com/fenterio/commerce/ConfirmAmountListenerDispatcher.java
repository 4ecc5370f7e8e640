/*
 * Relays amount-confirmation callbacks to one wrapped ECLCardReaderConfirmAmountListener. Each
 * result, error or progress call is posted as a Runnable to an ECLDispatcher, so the wrapped
 * listener sees it when the dispatcher runs it rather than inside the reader's call.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class ConfirmAmountListenerDispatcher
        implements ECLCardReaderConfirmAmountListener {

    ECLDispatcher dispatcher;
    /**
     * This single target serves all three callbacks and is fixed at construction with no null
     * check, so a null listener only surfaces as an exception when a posted Runnable runs.
     */
    ECLCardReaderConfirmAmountListener listener;

    ConfirmAmountListenerDispatcher(ECLCardReaderConfirmAmountListener listener,
                                    ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void cardReaderProvidedAmountConfirmationResult(final ECLCardReaderInterface reader,
                                                           final ECLCardReaderAmountConfirmationResult result) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProvidedAmountConfirmationResult(reader, result);
            }
        });
    }

    @Override
    public void cardReaderConfirmAmountError(final ECLCardReaderInterface reader,
                                             final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderConfirmAmountError(reader, error);
            }
        });
    }

    @Override
    public void cardReaderProgress(final ECLCardReaderInterface reader,
                                   final ECLTransactionProgress progress) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProgress(reader, progress);
            }
        });
    }
}
