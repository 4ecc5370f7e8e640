/*
 * Receives a signature captured outside a transaction as signature data, or an error, with
 * progress updates while the reader works.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives a signature captured outside a transaction.
 */
public interface ECLCardReaderRetrieveSignatureListener {
    void cardReaderProvidedSignature(ECLCardReaderInterface reader, ECLSignatureData signature);
    void cardReaderRetrieveSignatureError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
