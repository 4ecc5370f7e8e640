/*
 * Forwards card-data results to one wrapped ECLCardReaderRetrieveCardDataListener through
 * Runnables posted to an ECLDispatcher. Swipe data and EMV data arrive through separate callbacks,
 * alongside an error callback and progress updates. No callback checks which kind of data the
 * listener expects; each is relayed as received.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class RetrieveCardDataListenerDispatcher
        implements ECLCardReaderRetrieveCardDataListener {

    ECLDispatcher dispatcher;
    ECLCardReaderRetrieveCardDataListener listener;

    RetrieveCardDataListenerDispatcher(ECLCardReaderRetrieveCardDataListener listener,
                                       ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    /**
     * The Runnable holds the data reference, so any change the caller makes to that object before
     * the dispatcher runs the Runnable is what the listener sees.
     */
    @Override
    public void cardReaderProvidedSwipeData(final ECLCardReaderInterface reader,
                                            final ECLMagStripeOnlyData data) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProvidedSwipeData(reader, data);
            }
        });
    }

    /**
     * EMV data takes the same path, posted separately from swipe data.
     */
    @Override
    public void cardReaderProvidedEmvData(final ECLCardReaderInterface reader,
                                          final ECLEmvCardData data) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProvidedEmvData(reader, data);
            }
        });
    }

    @Override
    public void cardReaderRetrieveCardDataError(final ECLCardReaderInterface reader,
                                                final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderRetrieveCardDataError(reader, error);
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
