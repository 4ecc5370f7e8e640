package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the result of loading session keys into a card reader.
 */
public interface ECLCardReaderLoadSessionKeysListener {
    void cardReaderLoadedSessionKeys(ECLCardReaderInterface reader);
    void cardReaderLoadSessionKeysError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
