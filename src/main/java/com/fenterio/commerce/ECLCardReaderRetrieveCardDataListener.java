/*
 * Receives card data read outside a transaction, as magstripe-only data or EMV data, or an error,
 * with progress updates while the read goes on.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Receives the card data read outside a transaction.
 */
public interface ECLCardReaderRetrieveCardDataListener {
    void cardReaderProvidedSwipeData(ECLCardReaderInterface reader, ECLMagStripeOnlyData data);
    void cardReaderProvidedEmvData(ECLCardReaderInterface reader, ECLEmvCardData data);
    void cardReaderRetrieveCardDataError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
