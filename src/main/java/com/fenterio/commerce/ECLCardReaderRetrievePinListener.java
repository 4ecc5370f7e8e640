/*
 * Receives the PIN entered outside a transaction as an ECLCardReaderPin, or an error, with
 * progress updates while the reader works.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives a PIN entered outside a transaction.
 */
public interface ECLCardReaderRetrievePinListener {
    void cardReaderProvidedPin(ECLCardReaderInterface reader, ECLCardReaderPin pin);
    void cardReaderRetrievePinError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
