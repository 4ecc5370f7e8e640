/*
 * Schedules Runnables on an injected Handler. postRunnable tries an immediate post, and when post
 * reports false it queues the same runnable with a one-millisecond delay instead.
 * postRunnableDelayed and cancelRunnable pass straight through to the handler.
 */
package com.fenterio.commerce;

import nornelin.os.Handler;

import javax.inject.Inject;

public class ECLDispatcher {
    private Handler handler;
    @Inject
    public ECLDispatcher(Handler handler) {
        this.handler = handler;
    }

    public void postRunnable(Runnable runnable) {
        if (!handler.post(runnable))
            handler.postDelayed(runnable, 1);
    }

    public void postRunnableDelayed(Runnable runnable, int delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void cancelRunnable(Runnable runnable)
    {
        handler.cancel(runnable);
    }
}
