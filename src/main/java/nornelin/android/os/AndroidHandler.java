/*
 * Adapts an Android message handler to the program's Handler interface, forwarding post, delayed
 * post and cancellation directly to it. The handler is either supplied by the caller or, with the
 * no-argument constructor, bound to the looper of a background HandlerThread that this instance
 * starts itself.
 */
package nornelin.android.os;

import android.os.HandlerThread;

import nornelin.os.Handler;

public class AndroidHandler implements Handler {

    private android.os.Handler nativeHandler;
    private HandlerThread handlerThread;

    public AndroidHandler(android.os.Handler handler) {
        this.nativeHandler = handler;
    }

    public AndroidHandler() {
        // Runnables posted through this handler run on the background thread, not on the caller's
        // thread.
        this.nativeHandler = new android.os.Handler(getHandlerThread().getLooper());
    }

    @Override
    public boolean post(Runnable runnable) {
        return this.nativeHandler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, int delay_ms) {
        return this.nativeHandler.postDelayed(runnable, delay_ms);
    }

    @Override
    public void cancel(Runnable runnable) {
        this.nativeHandler.removeCallbacks(runnable);
    }

    private HandlerThread getHandlerThread() {
        if(handlerThread == null) {
            // The thread is started before the constructor reads its looper, because getLooper
            // only yields a looper once the thread is running.
            handlerThread = new HandlerThread("NornelinAndroidHandlerThread");
            handlerThread.start();
        }

        return handlerThread;
    }
}
