package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the result of validating a MAC value on a card reader.
 */
public interface ECLCardReaderValidateMacValueListener {
    void cardReaderValidatedMacValue(ECLCardReaderInterface reader, boolean valid);
    void cardReaderValidateMacValueError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
