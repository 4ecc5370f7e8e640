/*
 * Holds one cardholder verification outcome as four enum values and answers questions about it:
 * success, failure, an all-unknown state, and whether a signature is still owed. Signature capture
 * support is not stored here. It is looked up on the shared device-information holder on every
 * call, so that answer can change between calls while the four fields stay fixed.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

public class CardholderValidation {

	private CardholderValidationMethod method = null;
	private CardholderValidationRule rule = null;
	private CardholderValidationFailureAction failureAction = null;
	private CardholderValidationResult result = null;
	
	public CardholderValidation(CardholderValidationMethod method, CardholderValidationRule rule, CardholderValidationFailureAction failureAction, CardholderValidationResult result) {
		this.method = method;
		this.rule = rule;
		this.failureAction = failureAction;
		this.result = result;
	}

	public CardholderValidationMethod getMethod() {
		return method;
	}

	public CardholderValidationRule getRule() {
		return rule;
	}

	public CardholderValidationFailureAction getFailureAction() {
		return failureAction;
	}

	public CardholderValidationResult getResult() {
		return result;
	}
	
	public boolean isSignatureCaptureSupported() {
		
		// Device information may not be loaded yet, and a null store is treated as no signature
		// capture.
		IngenicoDeviceInformation store = IngenicoDeviceInfoHolder.getInstance().getDeviceInformation();
		if (store != null) {
			return store.isSignatureCaptureSupported();
		}		
		return false;
	}

	public boolean isUnknown() {
		// True only when all four parts are UNKNOWN; a null in any field makes this false.
		return method == CardholderValidationMethod.UNKNOWN &&
			   rule == CardholderValidationRule.UNKNOWN &&
			   result == CardholderValidationResult.UNKNOWN &&
			   failureAction == CardholderValidationFailureAction.UNKNOWN;
	}
	
	/**
	 * Indicates whether the CVM is successful, can occur for two reasons;
	 * 
	 * 1. The cardholder verification method is successful 
	 * 2. The cardholder verification method result is successful
	 * 
	 * @return successful
	 */
	public boolean isSuccessful() {
		return method == CardholderValidationMethod.NO_CVM_REQUIRED || 
			   method == CardholderValidationMethod.NO_CVM_PERFORMED ||
			   method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC ||
			   method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC ||
			   method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_ONLINE ||
			   result == CardholderValidationResult.RESULT_SUCCESSFUL;
	}
	
	/**
	 * The two checks do not depend on each other, so a record can satisfy both isSuccessful and
	 * isFailed, for example method ENCIPHERED_PIN_VERIFICATION_ONLINE with result RESULT_FAILED.
	 */
	public boolean isFailed() {
		return method == CardholderValidationMethod.FAIL_CVM_PROCESSING ||
			   result == CardholderValidationResult.RESULT_FAILED;
	}
	
	public boolean isSignaturePending() {
		// checks the following two cases
		// 1. signature only was required
		// 2. signature when combined with another mechanism like pin
		// then makes sure that the result is not known 
		return (method == CardholderValidationMethod.SIGNATURE || 
				method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE ||
				method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE) && 
				result == CardholderValidationResult.RESULT_UNKNOWN;
	}
	
	public boolean isSignatureCapturePending() {
		// Adds the live device lookup to the pending check, so a pending signature returns false
		// on a device without capture support or before device information exists.
		return isSignaturePending() && isSignatureCaptureSupported();
	}
}
