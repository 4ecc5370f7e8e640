/*
 * Forwards card-reader MAC calculation callbacks to another listener by posting each one to a
 * dispatcher as a Runnable instead of calling it directly. Each callback method returns as soon as
 * the Runnable is posted, and the delegate runs when the dispatcher runs it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class DispatchingMacValueListener implements ECLCardReaderCalculateMacValueListener {
    ECLDispatcher dispatcher;
    ECLCardReaderCalculateMacValueListener delegate;

    DispatchingMacValueListener(ECLCardReaderCalculateMacValueListener delegate, ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.delegate = delegate;
    }

    public void cardReaderCalculatedMacValue(final ECLCardReaderInterface cardReader, final ECLMacValueData macValueData) {
        // Parameters are final so the anonymous Runnable can capture them; the delegate is read
        // from the field when the Runnable runs, not when it is posted.
        this.dispatcher.postRunnable(new Runnable() {
            public void run() {
                DispatchingMacValueListener.this.delegate.cardReaderCalculatedMacValue(cardReader, macValueData);
            }
        });
    }

    public void cardReaderCalculateMacValueError(final ECLCardReaderInterface cardReader, final ECCError error) {
        this.dispatcher.postRunnable(new Runnable() {
            public void run() {
                DispatchingMacValueListener.this.delegate.cardReaderCalculateMacValueError(cardReader, error);
            }
        });
    }

    public void cardReaderProgress(final ECLCardReaderInterface cardReader, final ECLTransactionProgress progress) {
        this.dispatcher.postRunnable(new Runnable() {
            public void run() {
                DispatchingMacValueListener.this.delegate.cardReaderProgress(cardReader, progress);
            }
        });
    }
}
