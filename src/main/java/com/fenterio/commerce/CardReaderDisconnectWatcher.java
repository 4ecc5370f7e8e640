/*
 * Watches one card reader at a time and turns its disconnect event into a call to the subclass's
 * onCardReaderDisconnected; every other reader event is ignored. attachDevice registers this
 * object as the reader's connection listener and detachDevice unregisters it, and the single
 * cardReader field records which reader is currently registered.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

abstract class CardReaderDisconnectWatcher implements ECLCardReaderListener {
    private ECLCardReaderInterface cardReader;

    /**
     * Always detaches first, so this watcher is never registered on two readers at once; a null or
     * non-card-reader device leaves it detached.
     */
    void attachDevice(ECLDeviceInterface device) {
        detachDevice();
        if(device != null && device instanceof ECLCardReaderInterface) {
            cardReader = (ECLCardReaderInterface)device;
            cardReader.addConnectionListener(this);
        }
    }

    void detachDevice() {
        if(cardReader != null) {
            cardReader.removeConnectionListener(this);
            // Cleared so that a second detachDevice call does nothing.
            cardReader = null;
        }
    }

    @Override
    public void cardReaderWillReboot(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderWillReset(ECLCardReaderInterface cardReader) {
    }

    public abstract void onCardReaderDisconnected();

    @Override
    public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean btLe) {
        // Fires for any reader that reports a disconnect to this listener, whatever the btLe flag
        // says.
        onCardReaderDisconnected();
    }

    @Override
    public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderInitialized(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderDidReset(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) {
    }
}
