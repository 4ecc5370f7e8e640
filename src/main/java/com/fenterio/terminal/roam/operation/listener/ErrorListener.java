package com.fenterio.terminal.roam.operation.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told of errors while the host response is completed on the reader.
 */
public interface ErrorListener {
    void onError(RuaWrapperError error);
    void onFinish();
}
