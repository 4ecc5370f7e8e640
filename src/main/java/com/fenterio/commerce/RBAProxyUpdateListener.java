/*
 * Relays card reader update and reboot callbacks from the Ingenico RBA wrapper to every
 * RBAUpdateListener registered through addListener. Each callback logs the event and copies the
 * listener list while holding its lock. It then calls the listeners from that copy outside the
 * lock, so a listener may add or remove listeners during a callback without a
 * ConcurrentModificationException and without blocking registration. Wrapper update types are
 * mapped to ECLCommerceCardReaderUpdateType, and wrapper errors are turned into ECLCommerceError
 * by RBAWrapperErrorToCommerceError.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperUpdateListener;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RBAProxyUpdateListener implements IngenicoRbaWrapperUpdateListener {
  private static final Logger logger = LoggerFactory.getLogger(RBAProxyUpdateListener.class);
  /**
   * Shared between registration calls and the wrapper's callback thread, so every read and write
   * locks on the list itself. Duplicates are kept, so a listener added twice is notified twice.
   */
  private final List<RBAUpdateListener> listeners;

  public RBAProxyUpdateListener() {
    listeners = new ArrayList<RBAUpdateListener>();
  }

  void addListener(final RBAUpdateListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  void removeListener(final RBAUpdateListener listener) {
    synchronized (listeners) {
      // remove drops only the first equal entry, so a listener added twice must be removed twice
      // before it stops being notified.
      listeners.remove(listener);
    }
  }

  @Override
  public void onDeviceUpdateStarting(final UpdateType updateType) {
    logger.info("RBAProxyUpdateListener: onDeviceUpdateStarting");

    // Any UpdateType other than BOTH, FENTERIO or FIRMWARE leaves this null, and listeners then
    // receive null.
    ECLCommerceCardReaderUpdateType type = null;
    if (updateType == UpdateType.BOTH) {
      type = ECLCommerceCardReaderUpdateType.BOTH;
    } else if (updateType == UpdateType.FENTERIO) {
      type = ECLCommerceCardReaderUpdateType.FENTERIO;
    } else if (updateType == UpdateType.FIRMWARE) {
      type = ECLCommerceCardReaderUpdateType.FIRMWARE;
    }

    final List<RBAUpdateListener> list;
    synchronized (listeners) {
      list = new ArrayList<RBAUpdateListener>(listeners);
    }

    // Listeners run in registration order on the caller's thread. If one throws, the exception
    // propagates and the listeners after it are not notified.
    for (final RBAUpdateListener listener : list) {
      listener.ondeviceUpdateStarting(type);
    }

  }

  @Override
  public void onDeviceUpdateFailure(final IngenicoRbaWrapperError e) {
    logger.info("RBAProxyUpdateListener: onDeviceUpdateFailure - error = {}", e.getCode());

    final List<RBAUpdateListener> list;
    synchronized (listeners) {
      list = new ArrayList<RBAUpdateListener>(listeners);
    }

    for (final RBAUpdateListener listener : list) {
      // convert is called once per listener, so each listener receives its own new
      // ECLCommerceError instance.
      listener.onDeviceUpdateFailure(RBAWrapperErrorToCommerceError.convert(e));
    }
  }

  @Override
  public void onDeviceUpdateSuccess() {
    logger.info("RBAProxyUpdateListener: onDeviceUpdateSuccess");

    final List<RBAUpdateListener> list;
    synchronized (listeners) {
      list = new ArrayList<RBAUpdateListener>(listeners);
    }

    for (final RBAUpdateListener listener : list) {
      listener.onDeviceUpdateSuccess();
    }
  }

  @Override
  public void onDeviceRebootAfterFenterioUpdate() {
    logger.info("RBAProxyUpdateListener: onDeviceRebootAfterFenterioUpdate");

    final List<RBAUpdateListener> list;
    synchronized (listeners) {
      list = new ArrayList<RBAUpdateListener>(listeners);
    }

    for (final RBAUpdateListener listener : list) {
      listener.onDeviceRebootAfterFenterioUpdate();
    }
  }

  @Override
  public void onDeviceRebootAfterEMVKeyUpdate() {
    logger.info("RBAProxyUpdateListener: onDeviceRebootAfterEMVKeyUpdate");

    final List<RBAUpdateListener> list;
    synchronized (listeners) {
      list = new ArrayList<RBAUpdateListener>(listeners);
    }

    for (final RBAUpdateListener listener : list) {
      listener.onDeviceRebootAfterEMVKeyUpdate();
    }
  }

  @Override
  public void onDeviceRebootAfterFirmwareUpdate() {
    logger.info("RBAProxyUpdateListener: onDeviceRebootAfterFirmwareUpdate");

    final List<RBAUpdateListener> list;
    synchronized (listeners) {
      list = new ArrayList<RBAUpdateListener>(listeners);
    }

    for (final RBAUpdateListener listener : list) {
      listener.onDeviceRebootAfterFirmwareUpdate();
    }
  }
}
