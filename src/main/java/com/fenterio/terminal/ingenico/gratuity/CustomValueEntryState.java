/*
 * Lets the customer type a gratuity amount on the terminal keypad and turns it into money in the
 * base amount's currency. The required order is start(wrapper, listener), which creates the
 * IngenicoOperation and registers this state with it, then setAmount, then start(), which sends an
 * entry request built from that base amount. The reply arrives later as an M21 numeric-input
 * message in handleMessage. That method reads the exit type and input data through RBA_API and
 * reports either an IngenicoGratuityCustomValueEntryResponse or a mapped error to the listener.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoNumericInputExitStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.callback.CustomValueEntryListener;
import com.fenterio.terminal.ingenico.gratuity.callback.GratuityErrorListener;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This state handles the gratuity entry when the user chooses directly
 * entering in a gratuity value.
 */
public class CustomValueEntryState extends GratuityState implements GratuityErrorListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomValueEntryState.class);

    private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();
    /**
     * Package-private and null until start(wrapper, listener) runs. handleMessage, onError and
     * onCancelled dereference it.
     */
    CustomValueEntryListener listener = null;
    private IngenicoOperation screen = null;

    /**
     * Must be set before start() and before any M21 message arrives. showEntryScreen passes it
     * into the request, and handleMessage reads its currency code, so a null value fails in both
     * places.
     */
    private ECLMoney amount = null;

    /**
     * Initializes the state
     * @param wrapper the wrapper layer for calling the RBA API
     * @param listener the listener for receiving events
     */
    public void start(IngenicoRbaWrapper wrapper, CustomValueEntryListener listener) {
        this.listener = listener;
        this.screen = new IngenicoOperation(wrapper);
        this.screen.setCustomValueListener(this);
    }

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.VALUE_CUSTOM_ENTRY;
    }

    @Override
    public void start() {
        showEntryScreen();
    }

    /**
     * Sets the base amount for the gratuity value
     * @param amount the amount
     */
    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        switch (id) {
            case M21_NUMERIC_INPUT:
                IngenicoNumericInputExitStatus status = IngenicoNumericInputExitStatus
                        .getExitStatusById(RBA_API.GetParam(PARAMETER_ID.P21_RES_EXIT_TYPE));
                // Only Enter and the base64-input exit count as an entered value. Every other
                // exit, including a cancel on the device, is mapped to a wrapper error, and the
                // controller treats a device cancel as a return to quick-value selection.
                if (status == IngenicoNumericInputExitStatus.ENTER_PRESSED
                        || status == IngenicoNumericInputExitStatus.INPUT_BASE64_ENCODED) {
                    String value = null;
                    // With the base64 exit the input data is never read, so value stays null and
                    // becomes "0" below.
                    if (status != IngenicoNumericInputExitStatus.INPUT_BASE64_ENCODED) {
                        value = RBA_API.GetParam(PARAMETER_ID.P21_RES_INPUT_DATA);
                    }
                    // Blank or missing input becomes "0" so Long.valueOf gets a number; for
                    // example, an empty entry reports a custom value of 0. Input that is not
                    // digits would still make Long.valueOf throw NumberFormatException.
                    if (value == null || value.trim().isEmpty()) {
                        value = "0";
                    }
                    // The entered value keeps the currency of the base amount.
                    ECLMoney customValue = new ECLMoney(amount.getCurrencyCode(), Long.valueOf(value));

                    // The typed digits are used as the money value without scaling here; for
                    // example, input "250" becomes ECLMoney(currency of amount, 250).
                    IngenicoGratuityCustomValueEntryResponse response = new
                            IngenicoGratuityCustomValueEntryResponse(customValue);
                    listener.onCustomValueEntered(response);
                } else {
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertNumericInputErrorToWrapperError(status);
                    listener.onError(error);
                }
                break;
            // Menu messages fall through to the default branch and are handled like any other
            // unexpected id.
            case M35_MENU:
            default:
                handleUnhandledMessage(id);
                break;
        }
    }

    private void showEntryScreen() {
        IngenicoGratuityCustomValueEntryRequest request = new
                IngenicoGratuityCustomValueEntryRequest(amount);
        screen.requestGratuityCustomValue(request);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        // Errors from the screen operation go to the flow listener unchanged.
        listener.onError(error);
    }

    @Override
    public void onCancelled() {
        // This callback, received through GratuityErrorListener, is passed on to the listener as
        // the GRATUITY_CUSTOM_VALUE_ENTRY_STARTED status.
        listener.onStatusUpdate(
                IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED
        );
    }
}
