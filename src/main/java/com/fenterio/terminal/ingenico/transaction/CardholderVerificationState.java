/*
 * Carries out cardholder verification: onEnter inspects the CardholderValidation given to start
 * and either lets the flow continue, reports a failure, or starts device signature capture through
 * an IngenicoOperation. When the device sends the signature message, handleSignatureResponse reads
 * a chunk count and then each chunk from device variables and hands the assembled signature to the
 * SignatureListener. start must run first, since it sets the listener, verifier and requester.
 * Capture errors do not stop the flow: onError reports a device-capture error reason and still
 * calls onSignatureStarted, the call every success path also ends with, while onFailure reports a
 * failure to the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardholderValidation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.keys.ConnectionRetryHelper;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.callback.SignatureCaptureCallback;
import com.fenterio.terminal.ingenico.transaction.listener.SignatureListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.util.ArrayList;

/**
 * State in which cardholder verification takes place. Generally this
 * will be a signature, though it might be some other method.
 */
public class CardholderVerificationState extends TransactionState implements SignatureCaptureCallback {

    /**
     * Decides which path verifyCardholder takes; null leads to CardholderVerificationNotSpecified.
     */
    private CardholderValidation cardholderVerifier;

    private IngenicoRbaWrapper wrapper;

    private SignatureListener listener = null;

    private IngenicoOperation signatureRequester = null;

    /**
     * Initialize the state with the requisite listeners and set of modes to enable.
     *
     * @param wrapper - wrapper instance to communicate with
     * @param signatureListener - listener to handle callbacks from this state
     * @param cardholderVerifier - engine for performing the actual verification behaviors
     */
    public void start(IngenicoRbaWrapper wrapper, SignatureListener signatureListener, CardholderValidation cardholderVerifier) {

        listener = signatureListener;
        this.cardholderVerifier = cardholderVerifier;

        // Capture results reach this object through the SignatureCaptureCallback methods.
        signatureRequester = new IngenicoOperation(wrapper);
        signatureRequester.setSignatureListener(this);

        this.wrapper = wrapper;
    }

    /* (non-Javadoc)
     * @see com.fenterio.terminal.ingenico.transaction.TransactionState#getFlowState()
     */
    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.CARDHOLDER_VERIFICATION;
    }

    /* (non-Javadoc)
     * @see com.fenterio.terminal.ingenico.transaction.TransactionState#onEnter()
     */
    @Override
    public void onEnter() {
        verifyCardholder();
    }

    /* (non-Javadoc)
     * @see com.fenterio.terminal.ingenico.transaction.TransactionState#handleMessage(com.alnolix.rba_sdk.MESSAGE_ID)
     */
    @Override
    public void handleMessage(MESSAGE_ID messageId)  {

        // Only the signature message is handled; any other message is logged.
        if (messageId == MESSAGE_ID.M20_SIGNATURE) {
            handleSignatureResponse();
        }
        else {

            logUnhandledMessage(messageId);
        }
    }

    private void verifyCardholder() {

        // Checks run in order successful, unknown, signature pending, failed; successful and
        // unknown both continue without capture, and a status matching none of them fails the same
        // way as isFailed.
        if (cardholderVerifier != null) {

            if (cardholderVerifier.isSuccessful()) {
                listener.onSignatureStarted();
            }
            else if (cardholderVerifier.isUnknown()) {
                listener.onSignatureStarted();
            }
            else if (cardholderVerifier.isSignaturePending()) {
                startSignatureVerification();
            }
            else if (cardholderVerifier.isFailed()) {
                listener.onSignatureFailed(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed,
                    false);
            }
            else {
                listener.onSignatureFailed(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed,
                    false);
            }
        }
        else {
            listener.onSignatureFailed(IngenicoRbaWrapperError.TransactionError.CardholderVerificationNotSpecified,
                false);
        }
    }

    private void startSignatureVerification() {

        listener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_STARTED);

        // Without device capture support the flow still continues through
        // requestSignatureUnsupported, with a reason instead of an error.
        if (cardholderVerifier.isSignatureCaptureSupported()) {
            signatureRequester.confirmSignature();
        }
        else {
            requestSignatureUnsupported();
        }
    }

    private void handleSignatureResponse() {

        // The capture status comes from the device's response parameters; only KEY_PRESSED_ENTER
        // leads to reading signature data.
        IngenicoSignatureCaptureResponseStatus status = IngenicoSignatureCaptureResponseStatus.getStatusById(
                RBA_API.GetParam(PARAMETER_ID.P20_RES_STATUS));

        if (status == IngenicoSignatureCaptureResponseStatus.KEY_PRESSED_ENTER) {

            // Signature exists on PINpad -- retrieve that data
            final ArrayList<ParamData> paramData = new ArrayList<>();
            // The variable read here is parsed below as the number of chunks to fetch.
            paramData.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, "000712", ParamOperationType.SET));
            ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M29_GET_VARIABLE, paramData, null);

            String idLength = RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
            if (idLength != null && !idLength.trim().isEmpty()) {

                int lengthAsInt = new Integer(idLength);
                StringBuilder signatureBuilder = new StringBuilder(5000);
                // Example: a count of 3 fetches the variables "700", "701" and "702" and joins
                // them in that order.
                for (int i = 0; i < lengthAsInt; i++) {

                    // Identifiers are "70" followed by the index, so index 12 gives "7012".
                    String identifier = "70" + i;

                    // Setup paramData to get variableData
                    final ArrayList<ParamData> paramDataVariable = new ArrayList<>();
                    paramDataVariable.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, identifier,
                            ParamOperationType.SET));
                    ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M29_GET_VARIABLE, paramDataVariable, null);

                    // Each chunk is read from the shared response parameter right after its own
                    // request, so the requests must stay sequential.
                    signatureBuilder.append(RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA));
                }

                // The data format is looked up from the device configuration value read with the
                // arguments "9" and "5".
                IngenicoSignatureCaptureDataFormat dataFormat = IngenicoSignatureCaptureDataFormat.getDataFormatTypeById(
                        getConfigHelper().readConfigurationParameter(wrapper, "9", "5"));
                IngenicoSignatureCaptureResponse signatureData = new IngenicoSignatureCaptureResponse(
                        dataFormat, signatureBuilder.toString());
                completeSignature(signatureData);
            }
            else {
                onError(IngenicoRbaWrapperError.SignatureCaptureError.NoSignatureDataAvailable);
            }
        }
        else {

            // Any other status is mapped to a wrapper error and handled like a capture error.
            IngenicoRbaWrapperError wrapperError =
                IngenicoRbaErrorMapper.convertSignatureCaptureErrorToWrapperError(status);
            onError(wrapperError);
        }
    }

    /**
     * Continues the flow without capture, telling the listener first why no signature will come.
     */
    public void requestSignatureUnsupported() {
        listener.onSignatureReasonReceived(IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED);
        listener.onSignatureStarted();
    }

    /**
     * Both completion statuses go out before the captured data, and onSignatureStarted comes last.
     */
    public void completeSignature(IngenicoSignatureCaptureResponse signatureData) {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);
        listener.onSignatureCaptured(signatureData);
        listener.onSignatureStarted();
    }

    /* (non-Javadoc)
     * @see com.fenterio.terminal.ingenico.operation.callback.SignatureCaptureCallback#onSignatureDrawingStarted()
     */
    @Override
    public void onSignatureDrawingStarted() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_STARTED);
    }

    /* (non-Javadoc)
     * @see com.fenterio.terminal.ingenico.operation.callback.SignatureCaptureCallback#onError(com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError)
     */
    @Override
    public void onError(IngenicoRbaWrapperError error) {

        // An error still closes the drawing and verification statuses and continues the flow with
        // a device-capture error reason.
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);

        listener.onSignatureReasonReceived(IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR);
        listener.onSignatureStarted();
    }

    /* (non-Javadoc)
     * @see com.fenterio.terminal.ingenico.operation.callback.SignatureCaptureCallback#onFailure(com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError)
     */
    @Override
    public boolean onFailure(IngenicoRbaWrapperError error) {

        // Passes the error on with the second argument true, and always returns true.
        listener.onSignatureFailed(error, true);
        return true;
    }
}
