/*
 * Follows signature capture: its start, the reason it was requested and the captured response; it
 * has no onError, and onSignatureFailed instead pairs the error with whether a signature was
 * required.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SignatureListener extends StatusListener {
    void onSignatureStarted();

    void onSignatureReasonReceived(IngenicoSignatureRequestReason ingenicoSignatureRequestReason);

    void onSignatureCaptured(IngenicoSignatureCaptureResponse signatureCaptureResponse);

    void onSignatureFailed(IngenicoRbaWrapperError error, boolean isSignatureRequired);
}
