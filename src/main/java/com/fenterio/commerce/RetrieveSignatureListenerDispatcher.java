/*
 * Relays signature-capture results to one wrapped ECLCardReaderRetrieveSignatureListener. The
 * captured signature, an error or a progress update is posted as a Runnable to the ECLDispatcher,
 * so the listener is called when the dispatcher runs it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class RetrieveSignatureListenerDispatcher
        implements ECLCardReaderRetrieveSignatureListener {

    ECLDispatcher dispatcher;
    ECLCardReaderRetrieveSignatureListener listener;

    RetrieveSignatureListenerDispatcher(ECLCardReaderRetrieveSignatureListener listener,
                                        ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    /**
     * The signature object stays referenced by the posted Runnable until the dispatcher runs it;
     * it is neither copied nor cleared here.
     */
    @Override
    public void cardReaderProvidedSignature(final ECLCardReaderInterface reader,
                                            final ECLSignatureData signature) {

        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderProvidedSignature(reader, signature);
            }
        });
    }

    @Override
    public void cardReaderRetrieveSignatureError(final ECLCardReaderInterface reader,
                                                 final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderRetrieveSignatureError(reader, error);
            }
        });
    }

    /**
     * Progress updates share the dispatcher with the result callbacks, so they arrive in the order
     * the dispatcher runs posted Runnables.
     */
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
