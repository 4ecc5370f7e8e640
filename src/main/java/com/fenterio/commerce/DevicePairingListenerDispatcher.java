/*
 * Wraps an ECLDevicePairingListener so that each pairing callback (success, failure or progress)
 * is posted to an ECLDispatcher as a Runnable rather than calling the listener on the caller's
 * thread. The wrapped listener then receives the same arguments when the dispatcher runs the task.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public class DevicePairingListenerDispatcher implements ECLDevicePairingListener {
  private ECLDevicePairingListener listener;
  private ECLDispatcher dispatcher;

  DevicePairingListenerDispatcher(ECLDevicePairingListener listener, ECLDispatcher dispatcher) {
    this.listener = listener;
    this.dispatcher = dispatcher;
  }

  @Override
  public void devicePairingSucceeded(final ECLDeviceInterface device) {
    // Arguments are final so the anonymous Runnable can capture them; this method returns without
    // waiting for the post to run.
    dispatcher.postRunnable(new Runnable() {
      @Override
      public void run() {
        listener.devicePairingSucceeded(device);
      }
    });
  }

  @Override
  public void devicePairingFailed(final ECLDeviceInterface device, final ECCError error) {
    dispatcher.postRunnable(new Runnable() {
      @Override
      public void run() {
        listener.devicePairingFailed(device, error);
      }
    });
  }

  @Override
  public void devicePairingProgress(final ECLDeviceInterface device, final ECLTransactionProgress progress) {
    dispatcher.postRunnable(new Runnable() {
      @Override
      public void run() {
        listener.devicePairingProgress(device, progress);
      }
    });
  }
}
