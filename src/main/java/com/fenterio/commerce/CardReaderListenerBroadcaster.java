/*
 * Fans each card-reader lifecycle event out to every registered ECLCardReaderListener, while
 * itself acting as a single ECLCardReaderListener that the reader side can call. Each callback
 * wraps its fan-out loop in a Runnable handed to the shared ECLDispatcher, so listeners are
 * invoked when the dispatcher runs it, not inside the caller's own call. Registration and delivery
 * share the listeners list. addListener and removeListener change it under its lock, and each
 * delivery loop iterates a copy from getListeners, so registering or unregistering during a loop
 * does not disturb that loop.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CardReaderListenerBroadcaster
        implements ECLCardReaderListener {

    /**
     * Receives every event Runnable; it is set once in the constructor and never null-checked, so
     * a null dispatcher makes the first event throw NullPointerException.
     */
    ECLDispatcher dispatcher;
    /**
     * Listeners kept in registration order, which is also the order in which each event reaches
     * them; addListener keeps duplicates out.
     */
    List<ECLCardReaderListener> listeners;

    CardReaderListenerBroadcaster(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;

        // A CopyOnWriteArrayList gives each iterator a fixed view of its array, so a change during
        // iteration does not throw ConcurrentModificationException.
        listeners = new CopyOnWriteArrayList<ECLCardReaderListener>();
    }

    /**
     * The lock makes the contains check and the add one step, so two threads adding the same
     * listener at once cannot both pass the check. A repeat add, judged by equals, is a no-op.
     */
    void addListener(ECLCardReaderListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes the first element equal to listener; removing one that was never added changes
     * nothing.
     */
    void removeListener(ECLCardReaderListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns a new ArrayList copied under the same lock as add and remove, so a delivery loop
     * iterates a private list.
     */
    List<ECLCardReaderListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<ECLCardReaderListener>(listeners);
        }
    }

    /**
     * The listener snapshot is taken inside run(), when the dispatcher executes the Runnable, not
     * when the event arrives. A listener added between posting and running still gets this event,
     * and one removed in that window does not. Parameters are final so the anonymous Runnable can
     * capture them.
     */
    @Override
    public void cardReaderConnectedAndWillInitialize(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                // If one listener throws, the loop ends and the listeners after it in the copy
                // miss this event.
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderConnectedAndWillInitialize(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderConnectionOrInitializationError(final ECLCardReaderInterface reader,
                                                          final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderConnectionOrInitializationError(reader, error);
                }
            }
        });
    }

    @Override
    public void cardReaderWillUpdateConfiguration(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderWillUpdateConfiguration(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderUpdateSucceeded(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderUpdateSucceeded(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderUpdateError(final ECLCardReaderInterface reader,
                                      final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderUpdateError(reader, error);
                }
            }
        });
    }

    @Override
    public void cardReaderInitialized(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderInitialized(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderWillReboot(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderWillReboot(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderShouldManuallyReboot(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderShouldManuallyReboot(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderRebootError(final ECLCardReaderInterface reader,
                                      final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderRebootError(reader, error);
                }
            }
        });
    }

    @Override
    public void cardReaderWillReset(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderWillReset(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderDidReset(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderDidReset(reader);
                }
            }
        });
    }

    @Override
    public void cardReaderResetError(final ECLCardReaderInterface reader,
                                     final ECCError error) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderResetError(reader, error);
                }
            }
        });
    }

    @Override
    public void cardReaderDisconnected(final ECLCardReaderInterface reader,
                                       final boolean expected) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderDisconnected(reader, expected);
                }
            }
        });
    }

    /**
     * Progress events go through the same postRunnable as every other event, so listeners see all
     * events in the order the dispatcher runs posted Runnables.
     */
    @Override
    public void cardReaderProgress(final ECLCardReaderInterface reader,
                                   final ECLTransactionProgress progress) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLCardReaderListener listener : getListeners()) {
                    listener.cardReaderProgress(reader, progress);
                }
            }
        });
    }
}
