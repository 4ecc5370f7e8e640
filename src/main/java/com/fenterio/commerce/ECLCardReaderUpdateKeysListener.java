package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the result of loading EMV public keys into a card reader.
 */
public interface ECLCardReaderUpdateKeysListener {
    void cardReaderUpdatedKeys(ECLCardReaderInterface reader, ECLCardReaderKeysResult result);
    void cardReaderUpdateKeysError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
