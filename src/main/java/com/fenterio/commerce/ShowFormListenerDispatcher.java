/*
 * Relays form-display outcomes to one wrapped ECLCardReaderShowFormListener. Each shown, error or
 * progress call is posted as a Runnable to the ECLDispatcher, so the listener is called when the
 * dispatcher runs it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class ShowFormListenerDispatcher
        implements ECLCardReaderShowFormListener {

    ECLDispatcher dispatcher;
    ECLCardReaderShowFormListener listener;

    ShowFormListenerDispatcher(ECLCardReaderShowFormListener listener,
                               ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void cardReaderFormShown(final ECLCardReaderInterface reader,
                                    final ECLCardReaderInterface.Form form) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderFormShown(reader, form);
            }
        });
    }

    /**
     * The form is passed to the error callback as well as the shown callback, so the listener can
     * tell which form failed without tracking its own requests.
     */
    @Override
    public void cardReaderShowFormError(final ECLCardReaderInterface reader,
                                        final ECLCardReaderInterface.Form form,
                                        final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.cardReaderShowFormError(reader, form, error);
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
