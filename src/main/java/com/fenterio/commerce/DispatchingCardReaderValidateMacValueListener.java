/*
 * Wraps a MAC value validation listener so that the validation outcome, errors and progress calls
 * are each posted through a dispatcher as a Runnable and then forwarded unchanged to the wrapped
 * listener. The dispatcher decides when and on which thread the listener sees them.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class DispatchingCardReaderValidateMacValueListener implements ECLCardReaderValidateMacValueListener {
    /**
     * Runs the posted Runnables.
     */
    ECLDispatcher dispatcher;
    ECLCardReaderValidateMacValueListener listener;
    DispatchingCardReaderValidateMacValueListener(ECLCardReaderValidateMacValueListener listener, ECLDispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void cardReaderValidatedMacValue(final ECLCardReaderInterface reader, final boolean valid) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderValidatedMacValue(reader, valid);
            }
        });
    }

    @Override
    public void cardReaderValidateMacValueError(final ECLCardReaderInterface reader, final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderValidateMacValueError(reader, error);
            }
        });
    }

    @Override
    public void cardReaderProgress(final ECLCardReaderInterface reader, final ECLTransactionProgress progress) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProgress(reader, progress);
            }
        });
    }
}
