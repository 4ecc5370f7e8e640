package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * The transaction state's side of SignatureListener: it hears of the request as onSignatureDrawingStarted.
 */
public interface SignatureCaptureCallback extends SignatureListener {

	void onSignatureDrawingStarted();

	boolean onFailure(IngenicoRbaWrapperError error);

	@Override
	default void onSignatureStarted() {
		onSignatureDrawingStarted();
	}
}
