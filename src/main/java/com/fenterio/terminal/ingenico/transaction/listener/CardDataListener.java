/*
 * Callbacks for a card-entry step: entry start, the language selected and the card data once
 * available, with onError for failures and inherited status updates; the interface itself enforces
 * no call order.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CardDataListener extends StatusListener {

    void onCardEntryStarted();

    void onLanguageSelected(ECLLanguageCode languageCode);

    void onCardDataAvailable(IngenicoCardData ingenicoCardData);

    void onError(IngenicoRbaWrapperError error);
}
