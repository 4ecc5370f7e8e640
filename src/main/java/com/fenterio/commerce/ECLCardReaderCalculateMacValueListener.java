package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the result of calculating a MAC value on a card reader.
 */
public interface ECLCardReaderCalculateMacValueListener {
    void cardReaderCalculatedMacValue(ECLCardReaderInterface cardReader, ECLMacValueData macValueData);
    void cardReaderCalculateMacValueError(ECLCardReaderInterface cardReader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress);
}
