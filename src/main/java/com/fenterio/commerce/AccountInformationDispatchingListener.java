/*
 * Wraps an account-information retrieval listener so that each success or failure callback is not
 * run inline but posted to the given dispatcher as a Runnable, which then calls the wrapped
 * listener with the same account and result.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class AccountInformationDispatchingListener implements ECLAccountInformationRetrievalListener {
    private ECLAccountInformationRetrievalListener listener;
    private ECLDispatcher dispatcher;

    AccountInformationDispatchingListener(ECLAccountInformationRetrievalListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void accountInformationRetrievalDidSucceed(final ECLAccountInterface account, final ECLAccountInformation information) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.accountInformationRetrievalDidSucceed(account, information);
            }
        });
    }

    @Override
    public void accountInformationRetrievalDidFail(final ECLAccountInterface account, final ECCError errorInfo) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.accountInformationRetrievalDidFail(account, errorInfo);
            }
        });
    }

    /**
     * Compares by reference, so only the exact listener instance given to the constructor matches;
     * an equal but distinct object does not.
     */
    public boolean isDelegate(ECLAccountInformationRetrievalListener listener) {
        return listener == this.listener;
    }
}
