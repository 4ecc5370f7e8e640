package com.fenterio.commerce;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Lets one holder at a time use what a key names (for example one search of a reader kind),
 * across all limiters of the process.
 */
class Limiter {
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();

    private Semaphore held;

    /**
     * @param key what to hold
     * @param seconds how long to wait when not blocking
     * @param blocking wait as long as it takes
     * @param interruptible an interrupt ends the wait
     * @return true when this limiter now holds the key
     */
    synchronized boolean acquire(String key, int seconds, boolean blocking, boolean interruptible) {
        Semaphore lock = LOCKS.computeIfAbsent(key, k -> new Semaphore(1));
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (true) {
            try {
                boolean acquired = blocking
                        ? lock.tryAcquire(Long.MAX_VALUE, TimeUnit.NANOSECONDS)
                        : lock.tryAcquire(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (acquired)
                    held = lock;
                return acquired;
            } catch (InterruptedException e) {
                if (interruptible) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /**
     * Gives back what this limiter holds; does nothing when it holds nothing.
     */
    synchronized void release(boolean blocking, boolean interruptible) {
        if (held != null) {
            held.release();
            held = null;
        }
    }
}
