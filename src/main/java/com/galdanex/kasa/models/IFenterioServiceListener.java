package com.galdanex.kasa.models;

import com.fenterio.commerce.ECLTransactionProgress;

/**
 * Receives account, card reader and key update events from FenterioService.
 */
public interface IFenterioServiceListener {
    void accountInitialization();
    void transactionProgress(ECLTransactionProgress progress);
    void updateKeysProgress(ECLTransactionProgress progress);
    void deviceDetection();
    void deviceConnected();
    void deviceDisconnected();
}
