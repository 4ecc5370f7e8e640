/*
 * Runs a Limiter acquisition on a background thread and reports the outcome to a Listener. Only
 * one acquisition runs at a time: the thread field marks one in flight, and an acquire while it is
 * set is refused at once with notAcquired on the caller's thread. release and abandon both call
 * Limiter.release with the same blocking and interruptible settings; abandon first interrupts any
 * pending worker.
 */
package com.fenterio.commerce;

class AsynchronousLimiter {

    private final boolean blocking;
    private final boolean interruptible;
    private final Limiter limiter;
    private volatile Thread thread;

    public AsynchronousLimiter(boolean blocking, boolean interruptible) {
        this.blocking = blocking;
        this.interruptible = interruptible;
        this.limiter = new Limiter();
    }

    public synchronized void acquire(final String key, final Listener listener, final int permits) {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs outside this object's monitor, so release and abandon are not held up
                    // while the limiter waits.
                    boolean acquired = limiter.acquire(key, permits, blocking, interruptible);
                    // Cleared before the callback, so a listener may start a new acquire from
                    // inside acquired or notAcquired.
                    thread = null;
                    if (acquired) {
                        listener.acquired();
                    } else {
                        listener.notAcquired();
                    }
                }
            });
            thread.start();
        } else {
            listener.notAcquired();
        }
    }

    public synchronized void release() {
        limiter.release(blocking, interruptible);
    }

    public synchronized void abandon() {
        // Copied to a local because the worker can set the field to null at any moment.
        Thread worker = thread;
        if (worker != null) {
            worker.interrupt();
        }
        limiter.release(blocking, interruptible);
    }

    public interface Listener {
        void acquired();
        void notAcquired();
    }
}
