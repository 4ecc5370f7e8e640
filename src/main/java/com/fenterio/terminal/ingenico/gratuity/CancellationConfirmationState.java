/*
 * Shows a yes/no screen on the terminal that asks whether to cancel the gratuity, and turns the
 * form-entry reply into a cancel or keep decision for a CancellationConfirmationListener. Call
 * start(wrapper, listener) first: it creates the IngenicoOperation and registers this state as its
 * confirmation listener. Then start() shows the screen. The reply arrives later, when the flow
 * controller routes an M24 form-entry message into handleMessage, which reads the exit type and
 * key id through RBA_API. Errors from the screen operation and from the form result go to the same
 * listener.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.callback.CancellationConfirmationListener;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.GenericConfirmationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

/**
 * This state handles the cancellation confirmation event of the
 * gratuity entry flow.
 */
public class CancellationConfirmationState extends GratuityState implements GenericConfirmationListener {

    private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();
    /**
     * Stays null until start(wrapper, listener) runs. handleMessage, onError and
     * onConfirmationStarted all dereference it, so calling any of them before that throws a
     * NullPointerException.
     */
    private CancellationConfirmationListener listener = null;
    private IngenicoOperation screen = null;

    /**
     * Initializes the Cancellation Confirmation state
     * @param wrapper the wrapper for calling the RBA API
     * @param listener the listener for this state
     */
    public void start(IngenicoRbaWrapper wrapper,
            CancellationConfirmationListener listener) {
        this.listener = listener;

        // Each call builds a new IngenicoOperation bound to this state, so the screen's onError
        // and onConfirmationStarted callbacks come back here.
        this.screen = new IngenicoOperation(wrapper);
        this.screen.setGenericConfirmListener(this);
    }

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.CANCELLATION_CONFIRMATION;
    }

    @Override
    public void start() {
        // Relies on screen having been set by start(wrapper, listener); without it this
        // dereferences null.
        showConfirmation();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        switch (id) {
            case M24_FORM_ENTRY:
                // The raw exit type string is kept because it is used both for the status lookup
                // and for the literal comparison in the error branch.
                String exitType = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
                IngenicoShowFormExitStatus status = IngenicoShowFormExitStatus.getExitStatusById(exitType);
                if (status == IngenicoShowFormExitStatus.SUCCESS) {
                    // The key id is only read on a successful exit.
                    String keyId = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
                    // "D" confirms the cancellation, "A" and the escape key keep the gratuity
                    if ("D".equalsIgnoreCase(keyId)) {
                        // Keys are compared case-insensitively, so "d" also confirms. Any key id
                        // other than D, A or escape produces no callback, which leaves the flow in
                        // this state.
                        listener.onCancellationConfirmed(new IngenicoGratuityCancellationConfirmationResponse(true));
                    } else if ("A".equalsIgnoreCase(keyId)) {
                        listener.onCancellationConfirmed(new IngenicoGratuityCancellationConfirmationResponse(false));
                    } else if ("\u001b".equalsIgnoreCase(keyId)) {
                        listener.onCancellationConfirmed(new IngenicoGratuityCancellationConfirmationResponse(false));
                    }
                } else if (!"8".equals(exitType)) {
                    // A non-success exit type is mapped to a wrapper error and reported, except
                    // the raw value "8", which is dropped without any notification.
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(status);
                    listener.onError(error);
                }
                break;
            default:
                // Every message id other than form entry goes to the base class's
                // handleUnhandledMessage.
                handleUnhandledMessage(id);
                break;
        }
    }

    private void showConfirmation() {
         IngenicoGenericConfirmationRequest request =
                 new IngenicoGenericConfirmationRequest();
         // The prompt and both buttons are given as string values. The customer's choice does not
         // come back from this call; it arrives as a form-entry message handled in handleMessage.
         request.setPromptIdOrText("386");
         request.setButtonNegative("136");
         request.setButtonPositive("135");

         screen.showGenericConfirmation(request);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        // Errors raised while showing the screen go to the same listener as errors from the form
        // result.
        listener.onError(error);
    }

    @Override
    public void onConfirmationStarted() {
        // The controller's listener forwards this status to the entry listener through
        // notifyStatus.
        listener.onStatusUpdate(
                IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_STARTED
        );
    }
}
