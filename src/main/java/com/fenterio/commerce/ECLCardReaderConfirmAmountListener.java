/*
 * Receives the amount confirmation outcome: a result carrying the amount shown and the
 * cardholder's answer, an error, or progress updates while the reader works.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the cardholder's answer to an amount confirmation.
 */
public interface ECLCardReaderConfirmAmountListener {
    void cardReaderProvidedAmountConfirmationResult(ECLCardReaderInterface reader, ECLCardReaderAmountConfirmationResult result);
    void cardReaderConfirmAmountError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
