/*
 * Relays PIN-retrieval results to one wrapped ECLCardReaderRetrievePinListener. The provided PIN,
 * an error or a progress update is posted as a Runnable to the ECLDispatcher, so the listener is
 * called when the dispatcher runs it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class RetrievePinListenerDispatcher
        implements ECLCardReaderRetrievePinListener {

    ECLDispatcher dispatcher;
    ECLCardReaderRetrievePinListener listener;

    RetrievePinListenerDispatcher(ECLCardReaderRetrievePinListener listener,
                                  ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    /**
     * The pin object is held by reference inside the posted Runnable until the dispatcher runs it;
     * nothing here clears or copies it.
     */
    @Override
    public void cardReaderProvidedPin(final ECLCardReaderInterface reader,
                                      final ECLCardReaderPin pin) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProvidedPin(reader, pin);
            }
        });
    }

    /**
     * The error reaches the listener unchanged.
     */
    @Override
    public void cardReaderRetrievePinError(final ECLCardReaderInterface reader,
                                           final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderRetrievePinError(reader, error);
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
