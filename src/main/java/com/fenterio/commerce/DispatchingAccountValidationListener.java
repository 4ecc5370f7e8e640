/*
 * Wraps an account validation listener so each success or failure callback is posted to a
 * dispatcher and runs there instead of on the reporting thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Dispatches callbacks from account validation
 */
class DispatchingAccountValidationListener implements ECLAccountValidationListener {

    /**
     * May be null; the null check happens only when the posted task runs.
     */
    private ECLAccountValidationListener listener;
    /**
     * Delivers every callback; it must be non-null, because it is used with no check.
     */
    private ECLDispatcher dispatcher;

    DispatchingAccountValidationListener(ECLAccountValidationListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void accountDidValidate(final ECLAccountInterface account) {
        dispatcher.postRunnable(new Runnable() {

            public void run() {
                // A null listener means the posted callback is silently dropped.
                if (listener != null) {
                    listener.accountDidValidate(account);
                }
            }
        });
    }

    @Override
    public void accountDidFailToValidate(final ECLAccountInterface account, final ECCError validationError) {
        dispatcher.postRunnable(new Runnable() {

            public void run() {
                if (listener != null) {
                    listener.accountDidFailToValidate(account, validationError);
                }
            }
        });
    }
}
