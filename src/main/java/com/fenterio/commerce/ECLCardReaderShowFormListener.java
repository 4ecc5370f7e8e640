package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the result of showing a form on a card reader.
 */
public interface ECLCardReaderShowFormListener {
    void cardReaderFormShown(ECLCardReaderInterface reader, ECLCardReaderInterface.Form form);
    void cardReaderShowFormError(ECLCardReaderInterface reader, ECLCardReaderInterface.Form form, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
