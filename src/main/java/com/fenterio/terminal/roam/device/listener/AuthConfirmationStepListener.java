package com.fenterio.terminal.roam.device.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the EMV authorisation confirmation step.
 */
public interface AuthConfirmationStepListener {
    void onError(RuaWrapperError error);
    void onCancel();
}
