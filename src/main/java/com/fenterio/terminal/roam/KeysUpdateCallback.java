/*
 * Callback for a keys update: one method takes the response, the other an error.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface KeysUpdateCallback {
    void onKeysUpdated(IngenicoKeysUpdateResponse keysUpdateReponse);

    void onError(RuaWrapperError error);
}
