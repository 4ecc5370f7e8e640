/*
 * Wraps a key update listener so that its results, errors and progress calls are each posted
 * through a dispatcher as a Runnable and then passed unchanged to the wrapped listener. Delivery
 * timing and thread depend on the dispatcher.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class DispatchingCardReaderUpdateKeysListener implements ECLCardReaderUpdateKeysListener {
    /**
     * Runs the posted Runnables.
     */
    ECLDispatcher dispatcher;
    ECLCardReaderUpdateKeysListener listener;
    DispatchingCardReaderUpdateKeysListener(ECLCardReaderUpdateKeysListener listener, ECLDispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void cardReaderUpdatedKeys(final ECLCardReaderInterface reader, final ECLCardReaderKeysResult result) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderUpdatedKeys(reader, result);
            }
        });
    }

    /**
     * Errors are posted the same way as results.
     */
    @Override
    public void cardReaderUpdateKeysError(final ECLCardReaderInterface reader, final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderUpdateKeysError(reader, error);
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
