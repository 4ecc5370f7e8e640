package com.fenterio.terminal.roam.operation.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told once the complete-transaction command has gone to the reader, or of an error.
 */
public interface CompleteListener {
    void onComplete();
    void onError(RuaWrapperError error);
}
