/*
 * A listener receives these events once registered through addConnectionListener, rather than
 * being passed to a single call. Connection with initialization, configuration update, reboot and
 * reset each have an event announcing or confirming the step and an event for its error. Reboot
 * also has an event asking for a manual reboot. Disconnection reports whether it was expected, and
 * progress can arrive during any step.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the connection, initialization, update, reset and reboot events of a card reader.
 */
public interface ECLCardReaderListener {
    void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface reader);
    void cardReaderConnectionOrInitializationError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderWillUpdateConfiguration(ECLCardReaderInterface reader);
    void cardReaderUpdateSucceeded(ECLCardReaderInterface reader);
    void cardReaderUpdateError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderInitialized(ECLCardReaderInterface reader);
    void cardReaderWillReboot(ECLCardReaderInterface reader);
    void cardReaderShouldManuallyReboot(ECLCardReaderInterface reader);
    void cardReaderRebootError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderWillReset(ECLCardReaderInterface reader);
    void cardReaderDidReset(ECLCardReaderInterface reader);
    void cardReaderResetError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderDisconnected(ECLCardReaderInterface reader, boolean expected);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
