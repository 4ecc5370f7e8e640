package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Extends StatusListener, so onStatusUpdate must be implemented as well.
 */
public interface LanguageChangeListener extends StatusListener {
    void onLanguageChanged(IngenicoChangeLanguageResponse changeLanguageResponse);

    void onError(IngenicoRbaWrapperError error);
}
