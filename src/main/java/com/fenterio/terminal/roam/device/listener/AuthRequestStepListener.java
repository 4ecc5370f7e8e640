package com.fenterio.terminal.roam.device.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the EMV authorisation request step.
 */
public interface AuthRequestStepListener {
    void onError(RuaWrapperError error);
    void notifyProcessingOnline();
}
