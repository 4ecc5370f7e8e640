/*
 * Relays transaction search results to a wrapped listener by posting each callback to the
 * dispatcher instead of calling it on the thread that reported it. The criteria, the results or
 * the error are captured as final locals and passed on unchanged.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.List;

/**
 * Dispatches callbacks from a transaction search
 */
class DispatchingTransactionSearchListener implements ECLTransactionSearchListener {

    private ECLTransactionSearchListener listener;
    private ECLDispatcher dispatcher;

    DispatchingTransactionSearchListener(ECLTransactionSearchListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void transactionSearchDidSucceed(final ECLTransactionSearchCriteriaInterface criteria,
                                            final List<ECLTransactionSearchResult> results) {
        dispatcher.postRunnable(new Runnable() {

            public void run() {
                // The listener field is read when the runnable runs, not when it is posted. A null
                // listener makes the callback do nothing.
                if (listener != null) {
                    listener.transactionSearchDidSucceed(criteria, results);
                }
            }
        });
    }

    @Override
    public void transactionSearchDidFail(final ECLTransactionSearchCriteriaInterface criteria, final ECCError error) {
        dispatcher.postRunnable(new Runnable() {

            public void run() {
                if (listener != null) {
                    listener.transactionSearchDidFail(criteria, error);
                }
            }
        });
    }
}
