/*
 * Single onReady callback with no onError, plus status updates inherited from StatusListener.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

public interface ReadyListener extends StatusListener {
    void onReady();
}
