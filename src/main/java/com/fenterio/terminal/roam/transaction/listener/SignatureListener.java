package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.dto.RuaSignatureCaptureResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Invoked when signature requested or capture completed or error occurred
 */
public interface SignatureListener extends StatusListener {
    /**
     * Invoked when signature required
     * @param reason
     */
    void onSignatureRequired(RuaSignatureRequestReason reason);

    /**
     * Invoked when signature has been captured
     * @param ruaSignatureCaptureResponse
     */
    void onSignatureCaptureResponse(RuaSignatureCaptureResponse ruaSignatureCaptureResponse);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     * @param canRetry
     */
    void onSignatureError(RuaWrapperError ruaWrapperError, boolean canRetry);

    /**
     * Invoked when signature capture cancelled
     */
    default void onSignatureCancelled() { onCancelled(); }

    void onCancelled();
}
