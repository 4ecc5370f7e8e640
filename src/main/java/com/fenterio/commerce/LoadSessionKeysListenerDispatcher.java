/*
 * Forwards session-key loading outcomes, success or error, plus progress updates, to one wrapped
 * ECLCardReaderLoadSessionKeysListener. Each call is wrapped in a Runnable posted to the
 * ECLDispatcher, so the listener runs when the dispatcher executes it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class LoadSessionKeysListenerDispatcher
        implements ECLCardReaderLoadSessionKeysListener {

    ECLDispatcher dispatcher;
    ECLCardReaderLoadSessionKeysListener listener;

    LoadSessionKeysListenerDispatcher(ECLCardReaderLoadSessionKeysListener listener,
                                      ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    /**
     * Parameters are final so the anonymous Runnable can capture them; the reader reference is
     * passed on as received.
     */
    @Override
    public void cardReaderLoadedSessionKeys(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderLoadedSessionKeys(reader);
            }
        });
    }

    /**
     * The error is delivered as is; nothing here inspects or maps it.
     */
    @Override
    public void cardReaderLoadSessionKeysError(final ECLCardReaderInterface reader,
                                               final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderLoadSessionKeysError(reader, error);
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
