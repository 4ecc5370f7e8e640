/*
 * Pairs a cardholder validation method, rule and failure action with the result, and derives the
 * flow's next step from them. The verified and failed checks look only at the method and result.
 * The signature checks also consult the shared device information singleton, so their answer
 * depends on what device has been recorded there at call time.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

public class CardholderValidationOutcome {

    private CardholderValidationMethod method = null;
    private CardholderValidationRule rule = null;
    private CardholderValidationFailureAction failureAction = null;
    private CardholderValidationResult result = null;

    public CardholderValidationOutcome(CardholderValidationMethod method, CardholderValidationRule rule, CardholderValidationFailureAction failureAction, CardholderValidationResult result) {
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

    /**
     * Reads the process-wide device information each call; before any device is recorded it
     * returns false.
     */
    public boolean isSignatureCapturable() {
        boolean supported = false;

        RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (deviceInformation != null) {
            supported = deviceInformation.isSignatureCaptureSupported();
        }

        return supported;
    }

    /**
     * Methods that need no later step count as verified whatever the result, e.g.
     * ENCIPHERED_PIN_VERIFICATION_ONLINE with RESULT_UNKNOWN is true; any other method needs
     * RESULT_SUCCESSFUL.
     */
    public boolean isVerified() {
        return method == CardholderValidationMethod.NO_CVM_REQUIRED
                || method == CardholderValidationMethod.NO_CVM_PERFORMED
                || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_ONLINE
                || result == CardholderValidationResult.RESULT_SUCCESSFUL;
    }

    public boolean isFailed() {
        return method == CardholderValidationMethod.FAIL_CVM_PROCESSING || result == CardholderValidationResult.RESULT_FAILED;
    }

    /**
     * Only the three signature-bearing methods qualify, and only while the result is still
     * RESULT_UNKNOWN; SIGNATURE with RESULT_SUCCESSFUL is not pending.
     */
    public boolean isSignaturePending() {
        return (method == CardholderValidationMethod.SIGNATURE
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE
                || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE) && result == CardholderValidationResult.RESULT_UNKNOWN;
    }

    /**
     * E.g. SIGNATURE with RESULT_UNKNOWN on a device without signature capture gives false,
     * because the device check fails.
     */
    public boolean needsSignatureCapture() {
        return isSignaturePending() && isSignatureCapturable();
    }
}
