package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for internalMsrCreditOperation
 * 
 *
 */
public interface MsrCreditOperationListener {
	
	/**
	 * CallBack for a successful response a VDU.
	 */
	public void onSuccess(); 
	
	/**
	 * Callback for a Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);
	
	/**
	 * Call back for when the deivce sends a RESULT_AMOUNT_CONFIRMATION_REQUEST, this tells the VDU that you are Allowing the transaction to continue.
	 */
	public void onAmountConfirmationRequest();

	/**
	 * Might need to be implemented upon complication to the expectations on behalf of the VDU.
	 */
    public void onVduRequirement();
    
    /**
     * Start and end notices for processing. Unlike onSuccess and onError, these two carry no
     * result and no error.
     */
    public void onProcessingStarted();
    
    public void onProcessingFinished();
    
	/**
	 * CallBack for aborting and cancel the tranaction on the VDU.
	 */
    public void onCancel();
	
}
