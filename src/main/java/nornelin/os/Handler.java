/*
 * Interface for running a task at once or after a delay, and for cancelling it.
 */
package nornelin.os;

public interface Handler {

    boolean post(final Runnable check);

    boolean postDelayed(final Runnable saveRunnable, final int saveDelay);

    void cancel(final Runnable check);
}
