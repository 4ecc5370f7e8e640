package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the pairing callbacks for the listener given to ECLDeviceInterface.pair. Progress
 * updates arrive as pairing advances. Success or failure names the device, and failure also
 * carries the error.
 */
public interface ECLDevicePairingListener {
    /**
     * This method is called when the ECL Framework has paired the given <devicePairing> device
     * and is ready for tasks
     *
     * @param devicePairing   the device which was paired
     */
    void devicePairingSucceeded(ECLDeviceInterface devicePairing);

    /**
     * This method is called when the ECL Framework failed to pair the given <devicePairing> device.
     * For more information about the reason of the pairing failure the <error> is given.
     *
     * @param devicePairing   - the device which was to be paired
     * @param error              - the error why the device couldn't be paired
     */
    void devicePairingFailed(ECLDeviceInterface devicePairing, ECCError error);

    /**
     * This method is called whenever the pairing progress of the device changes.
     *
     * @param devicePairing         the affected device
     * @param transactionProgress   the current progress state
     */
    void devicePairingProgress(ECLDeviceInterface devicePairing, ECLTransactionProgress transactionProgress);
}
