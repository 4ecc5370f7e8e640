/*
 * Runs the gratuity entry sequence on the terminal. It shows quick-value selection and then,
 * depending on the outcome, custom entry, value verification or cancellation confirmation, and
 * finally reports the chosen option and amount or an error to a GratuityEntryListener. start
 * registers a CommandDispatcher with the EventCallbackHandler2 and queues the flow's first step on
 * it. Terminal responses reach CommandEventAdapter, are turned into MESSAGE_IDs and are routed to
 * whichever GratuityState is current. Each screen reports through an anonymous listener that
 * updates the shared selection fields and calls advanceState, which picks the next screen from the
 * current state's enum value. Finishing or declining removes, stops and nulls the dispatcher, so
 * the next start creates a new one.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.Action;
import com.fenterio.terminal.ingenico.CommandDispatcher;
import com.fenterio.terminal.ingenico.EventCallbackHandler2;
import com.fenterio.terminal.ingenico.FormEntryResponse;
import com.fenterio.terminal.ingenico.HardResetResponse;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.MenuResponse;
import com.fenterio.terminal.ingenico.NumericInputResponse;
import com.fenterio.terminal.ingenico.ResponseVisitorAdapter;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.callback.CancellationConfirmationListener;
import com.fenterio.terminal.ingenico.gratuity.callback.CustomValueEntryListener;
import com.fenterio.terminal.ingenico.gratuity.callback.GratuityEntryListener;
import com.fenterio.terminal.ingenico.gratuity.callback.QuickValueSelectionListener;
import com.fenterio.terminal.ingenico.gratuity.callback.ValueVerificationListener;
import com.fenterio.terminal.ingenico.util.GratuityCalculator;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the controller of the transaction gratuity flow. This handles
 * navigating through each screen in a valid order, and processing
 * user events and errors from the terminal.
 *
 * There can only be one gratuity entry sequence at a time. Any event
 * called before a gratuity flow is created (before the {@link #start(GratuityQuickValueConfig)}
 * method is called) should be blocked.
 */
public class GratuityFlowController {

    private static final Logger LOGGER = LoggerFactory.getLogger(GratuityFlowController.class);

    
    // communication with device
    private CommandDispatcher processor = null;
    /**
     * The controller adds the dispatcher here in start and removes it when the flow finishes or is
     * declined, so terminal responses only reach the states while a flow is active.
     */
    private EventCallbackHandler2 terminal = null;
    private final IngenicoRbaWrapper wrapper;
    // gratuity flow specific variables
    private GratuityState currentState = new NotStartedState();
    /**
     * May be null. The notify methods skip null, but handleQuickValueSelection calls onFinished
     * directly, so setListener must be called before a quick-value selection can be skipped.
     */
    private GratuityEntryListener listener = null;
    // user selection/confirmation variables
    private GratuityQuickValueConfig gratuityConfig = null;
    /**
     * Filled by loadConfig, from the config or else from the calculator defaults. amountAt and
     * percentageAt index into it by position.
     */
    private List<GratuityQuickValue> quickValues = new ArrayList<>();
    /**
     * Set only when the selection screen returns CUSTOM or OPTION_1 to OPTION_3.
     * handleQuickValueSelection switches on it and notifyResponse sends it.
     */
    private IngenicoGratuityQuickValueSelection selectedOption = null;
    /**
     * Set when the selection screen reports it was skipped. handleQuickValueSelection uses it to
     * finish without an entry response and resets it to false for the next flow.
     */
    private boolean quickValueAccepted = false;
    /**
     * Written together with selectedPercentage through storeSelectedAmount. Verification shows
     * both, and notifyResponse sends this amount.
     */
    private ECLMoney selectedAmount = null;
    private BigDecimal selectedPercentage = null;
    
    /**
     * No dispatcher is created here; start creates and registers one when none exists.
     */
    public GratuityFlowController (IngenicoRbaWrapper wrapper, EventCallbackHandler2 terminal){
        this.wrapper = wrapper;
        this.terminal = terminal;
    }
    /**
     * Starts the gratuity entry process with the given configuration
     * @param config the quick values configuration before editing a gratuity
     *               value.
     */
    public void start(final  GratuityQuickValueConfig config) {
        // A new dispatcher is created and registered when none is active, before the running-flow
        // check inside the task.
        if (processor == null) {
            // The adapter turns each terminal response into a message id for the current state.
            processor = new CommandDispatcher(new CommandEventAdapter());

            terminal.addProcessor(processor);
        }

        // The flow work is queued as a dispatcher task rather than run directly in start.
        runCommand(new Action() {
            @Override
            public void execute() {
                // Only NotStartedState is shown to report isTerminal() true, so the first start
                // proceeds. While a flow is running, the task returns without notifying anyone.
                if (!currentState.isTerminal()) {
                    // a gratuity flow is already running; nothing is reported
                    GratuityEntryListener runningListener = listener;
                    return;
                }
                // The config must be loaded before the selection screen starts, because that
                // screen reads gratuityConfig.
                loadConfig(config);
                notifyStatus(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_STARTED);
                startQuickValueSelection();
            }
        });


    }

    public void setListener(GratuityEntryListener listener) {
        this.listener = listener;
    }

    private void loadConfig(GratuityQuickValueConfig gratuityConfig) {
        this.gratuityConfig = gratuityConfig;
        quickValues.clear();
        // A null or empty list falls back to GratuityCalculator.getQuickValues(), so amountAt has
        // values to index.
        List<GratuityQuickValue> values = gratuityConfig.getQuickValues();
        if (values == null || values.isEmpty()) {
            values = GratuityCalculator.getQuickValues();
        }
        quickValues.addAll(values);
    }

    private void notifyStatus(IngenicoRbaWrapperStatus status) {
        if (listener != null) {
            listener.onStatusUpdate(status);
        }
    }

    /**
     * For a custom entry the option sent is CUSTOM, and the amount is the value the customer
     * typed.
     */
    private void notifyResponse() {
        IngenicoGratuityEntryResponse response = new IngenicoGratuityEntryResponse(
                selectedOption, selectedAmount
        );
        if (listener != null) {
            listener.onEntryResponse(response);
        }
    }

    private void notifyError(IngenicoRbaWrapperError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Without a dispatcher the action is logged and dropped, never run. In start the dispatcher is
     * always created first.
     */
    private void runCommand(Action event) {
        if (processor != null) {
            processor.addTask(event);
        } else {
            LOGGER.error("no processor for command");
        }

    }

    /**
     * Moves to the next state based on the current state. This will
     * "start" the next state as well.
     */
    private void advanceState() {

        // Maps the current screen to the next step: quick selection goes to
        // handleQuickValueSelection, custom entry goes to verification, a confirmed cancellation
        // goes to declineOnDevice, and verification goes to finish. Any other state does nothing.
        currentState.getState();
        switch(currentState.getState()) {
            case QUICK_VALUE_SELECTION:
                handleQuickValueSelection();
                break;
            case VALUE_CUSTOM_ENTRY:
                startValueVerification();
                break;
            case CANCELLATION_CONFIRMATION:
                declineOnDevice();
                break;
            case VERIFY_VALUE:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * The dispatcher is removed before the response is sent, so no further terminal message
     * reaches a state after the flow has ended.
     */
    private void finish() {
        if (processor != null) {
            terminal.removeProcessor(processor);
            processor.stop();
            processor = null;
        }
        setState(new FinalizedState());
        // finish the sequence
        notifyResponse();

    }

    /**
     * Cancels the gratuity flow once the customer confirmed the cancellation
     */
    private void declineOnDevice() {
        // Assumes a dispatcher is registered. It runs only from advanceState while a flow is
        // active.
        terminal.removeProcessor(processor);
        processor.stop();
        processor = null;

        setState(new CancelledState());

        notifyError(IngenicoRbaWrapperError.GratuityFlowError.DeclinedGratuityOnDevice);
    }

    private void handleQuickValueSelection() {
        // A skipped selection ends the flow with onFinished instead of an entry response, and
        // clears the flag so the next flow does not inherit it.
        if (quickValueAccepted) {
            terminal.removeProcessor(processor);
            processor.stop();
            processor = null;
            quickValueAccepted = false;
            setState(new FinalizedState());
            listener.onFinished();
            return;
        }

        // selectedOption is set before every call that reaches this point, because a selection of
        // UNKNOWN never calls advanceState.
        switch (selectedOption) {
            case OPTION_1:
            case OPTION_2:
            case OPTION_3:
                // Preset options take their amount and percentage from the quick-value list and
                // skip custom entry.
                storeSelectedAmount(amountForSelection(selectedOption), percentageForSelection(selectedOption));
                startValueVerification();
                break;
            case CUSTOM:
                startCustomEntry();
                break;
            default:
                break;
        }

    }

    private void storeSelectedAmount(ECLMoney amount,
            BigDecimal percentage) {
        selectedAmount = amount;
        selectedPercentage = percentage;
    }

    /**
     * The percentage is derived from the typed amount against the configured base amount. A null
     * value leaves the earlier selection in place.
     */
    private void applyQuickValue(ECLMoney value) {
        if (value != null) {
            BigDecimal percentage = GratuityCalculator
                    .calculatePercentage(gratuityConfig.getAmount(), value);
            storeSelectedAmount(value, percentage);
        }
    }

    // Only applies if option is OPTION_1, OPTION_2, or OPTION_3
    private ECLMoney amountForSelection(IngenicoGratuityQuickValueSelection selection) {
    	// OPTION_1 to OPTION_3 map to list positions 0 to 2. Any other option gives null.
    	ECLMoney amount = null;
        switch (selection) {
            case OPTION_1:
                amount = this.amountAt(0);
                break;
            case OPTION_2:
                amount = this.amountAt(1);
                break;
            case OPTION_3:
                amount = this.amountAt(2);
                break;
            case UNKNOWN:
            case CUSTOM:
            default:
            	amount = null;
                break;
        }
        return amount;
    }

    // Only applies if option is OPTION_1, OPTION_2 or OPTION_3
    private BigDecimal percentageForSelection(IngenicoGratuityQuickValueSelection selection) {
    	// Uses the same position mapping as amountForSelection, so the amount and percentage come
    	// from the same quick value.
    	BigDecimal percentage = null;
        switch (selection) {
            case OPTION_1:
                percentage = this.percentageAt(0);
                break;
            case OPTION_2:
                percentage = this.percentageAt(1);
                break;
            case OPTION_3:
                percentage = this.percentageAt(2);
                break;
            case UNKNOWN:
            case CUSTOM:
            default:
            	percentage = null;
                break;
        }
        return percentage;
    }

    // Defaults to the last quick value if there are fewer quick values
    // than the requested position.
    private ECLMoney amountAt(int position) {
        // The position is clamped to the last entry; for example, with 2 quick values OPTION_3
        // asks for position 2, size 2 <= 2, so position 1 is used. An empty list would give -1,
        // and get would throw.
        int size = quickValues.size();
        if (size <= position) {
            position = size - 1;
        }
        return GratuityCalculator.calculateTipMoney(
                quickValues.get(position), gratuityConfig.getAmount()
        );
    }

    /**
     * Uses the same clamping as amountAt so the percentage matches the amount chosen for that
     * option.
     */
    private BigDecimal percentageAt(int position) {
        int size = quickValues.size();
        if (size <= position) {
            position = size - 1;
        }
        return GratuityCalculator.calculateTipPercentage(
                quickValues.get(position), gratuityConfig.getAmount()
        );
    }

    /**
      * ********************************************************************
     *  TERMINAL INTERACTION
      * ********************************************************************
     */

    private void startQuickValueSelection() {
        // Receives the selection screen's results and drives the next step.
        QuickValueSelectionListener quickValueListener = new QuickValueSelectionListener() {
            @Override
            public void onQuickValueSelected(IngenicoGratuityQuickValueSelectionResponse response) {
                LOGGER.debug("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Success - Selection: "
                        + response.getGratuityQuickValueSelection());
                // UNKNOWN is ignored: there is no status and no advance, so the flow stays on the
                // selection screen.
                switch (response.getGratuityQuickValueSelection()) {
                    case CUSTOM:
                        setSelection(response.getGratuityQuickValueSelection());
                        completeQuickValueEntry();
                        break;
                    case OPTION_1:
                    case OPTION_2:
                    case OPTION_3:
                        setSelection(response.getGratuityQuickValueSelection());
                        completeQuickValueEntry();
                        break;
                    case UNKNOWN:
                    default:
                        break;
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError e) {
                LOGGER.error("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Failure -> " + e);
                // Only a cancel on the device opens the confirmation screen. Any other error is
                // reported, and the current state is kept.
                if (e == IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice) {
                    startCancellationConfirmation();
                } else {
                    notifyError(e);
                }
            }

            @Override
            public void onSkipped() {
                // The flag makes advanceState end the flow instead of reading selectedOption.
                quickValueAccepted = true;
                completeQuickValueEntry();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            // The completed status is sent before advancing, so the listener sees it before the
            // next screen's status.
            public void completeQuickValueEntry() {
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED);
                advanceState();
            }
        };

        // The state is swapped before the screen starts, so the reply is routed to this handler by
        // dispatchMessage.
        QuickValueSelectionHandler newState = new QuickValueSelectionHandler();
        setState(newState);

        newState.init(wrapper, quickValueListener);

        newState.setAmount(gratuityConfig.getAmount());
        // The screen gets the config's own list, while amountAt and percentageAt read the
        // defaulted quickValues field.
        newState.setQuickValues(gratuityConfig.getQuickValues());
        newState.setCustomAllowed(gratuityConfig.isCustomAllowed());
        newState.start();

    }

    private void startCustomEntry() {
        // Receives the custom entry results: a typed value moves on to verification, and a device
        // cancel goes back to the quick-value screen.
        CustomValueEntryListener customListener = new CustomValueEntryListener() {
            @Override
            public void onCustomValueEntered(IngenicoGratuityCustomValueEntryResponse response) {
                LOGGER.debug("[INGENICO] - GratuityFlow :: onStateCustomValueEntry - Success - Amount: "
                        + response.getCustomGratuityValue().getAmount());
                applyQuickValue(response.getCustomGratuityValue());
                completeCustomEntry();
            }

            @Override
            public void onError(IngenicoRbaWrapperError e) {
                LOGGER.error("[INGENICO] - GratuityFlow :: onStateCustomValueEntry - Failure -> " + e);
                // Errors are matched by code rather than by identity.
                if (e.getCode() == IngenicoRbaWrapperError.NumericInputError
                            .CancelledNumericInputOnDevice.getCode()) {
                    // Cancelling the keypad entry returns to quick-value selection instead of
                    // ending the flow.
                    onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED);
                    startQuickValueSelection();
                } else {
                    notifyError(e);
                }
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            public void completeCustomEntry() {
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED);
                advanceState();
            }

        };

        CustomValueEntryState customValueEntry = new CustomValueEntryState();
        setState(customValueEntry);
        // Order matters: the listener and screen are wired first, then the amount is set, because
        // start() builds the request from that amount.
        customValueEntry.start(wrapper, customListener);
        customValueEntry.setAmount(gratuityConfig.getAmount());
        customValueEntry.start();
    }

    private void startValueVerification() {
        // Receives the verification result: an accepted amount finishes the flow, and a declined
        // one returns to quick-value selection.
        ValueVerificationListener valueListener = new ValueVerificationListener() {
            @Override
            public void onValueVerified(IngenicoGratuityValueVerificationResponse response) {
                LOGGER.debug(
                        "[INGENICO] - GratuityFlow :: onStateValueVerification - Accepted Amount?: "
                                + response.didAcceptAmount());
                // If the amount is declined, the old selection fields stay set until the next
                // choice overwrites them.
                if (response.didAcceptAmount()) {
                    completeVerification();
                } else {
                    onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                    startQuickValueSelection();
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError e) {
                LOGGER.debug(
                        "[INGENICO] - GratuityFlow :: onStateValueVerification - Failure -> " + e);
                // The completed status is sent before the error, and the flow stays in
                // verification.
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                notifyError(e);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            public void completeVerification() {
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                advanceState();
            }

        };

        ValueVerificationHandler verificationEntry = new ValueVerificationHandler();
        setState(verificationEntry);
        verificationEntry.init(wrapper, valueListener);
        verificationEntry.setAmount(gratuityConfig.getAmount());
        // The selected tip and percentage go into setBaseAmount. setTipAmount gets the configured
        // amount plus the tip; for example, 20.00 plus 3.00 gives 23.00.
        verificationEntry.setBaseAmount(selectedAmount, selectedPercentage);
        verificationEntry
                .setTipAmount(ECLMoneyUtil.add(gratuityConfig.getAmount(), selectedAmount));
        verificationEntry.start();
    }

    private void startCancellationConfirmation() {
        CancellationConfirmationListener cancellationListener = new CancellationConfirmationListener() {
            @Override
            public void onCancellationConfirmed(
                    IngenicoGratuityCancellationConfirmationResponse response) {
                LOGGER.debug(
                        "[INGENICO] - GratuityFlow :: onGratuityCancellationConfirmationAvailable - didCancel?: "
                                + response.didCancelGratuity());
                // A confirmed cancel reaches declineOnDevice through advanceState. Keeping the
                // gratuity reopens quick-value selection without a completed status.
                if (response.didCancelGratuity()) {
                    completeCancellation();
                } else {
                    startQuickValueSelection();
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError e) {
                LOGGER.debug(
                        "[INGENICO] - GratuityFlow :: onGratuityCancellationConfirmationAvailable - Failure -> "
                                + e);
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
                // The flow stays on the confirmation screen after reporting the error.
                notifyError(e);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            public void completeCancellation() {
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
                advanceState();
            }
        };

        CancellationConfirmationState cancellationConfirmation = new CancellationConfirmationState();
        setState(cancellationConfirmation);
        // Wiring must come before start(), which shows the screen through the operation created
        // here.
        cancellationConfirmation.start(wrapper, cancellationListener);
        cancellationConfirmation.start();
    }

    /**
      * ********************************************************************
     *  HELPER METHODS
      * ********************************************************************
     */

    private void setState (GratuityState newState) {
        // Null is only logged; the assignment still happens.
        if (currentState == null) {
            LOGGER.error("unexpected null for currentGratuityState");
            }
        if (newState == null) {
            LOGGER.error("setting currentGratuityState to null");
            }
        currentState = newState;
    }

    private void setSelection(IngenicoGratuityQuickValueSelection responseSelection) {
        this.selectedOption = responseSelection;
    }

    /**
     * Hard reset is reported straight to the entry listener. The three input response types become
     * message ids for the current state.
     */
    private class CommandEventAdapter extends ResponseVisitorAdapter {
        @Override
        public void visit(HardResetResponse e) {
            notifyError(IngenicoRbaWrapperError.DeviceError.DeviceHardReset);

        }

        @Override
        public void visit(NumericInputResponse e) {
            dispatchMessage(MESSAGE_ID.M21_NUMERIC_INPUT);
        }

        @Override
        public void visit(FormEntryResponse e) {
            dispatchMessage(MESSAGE_ID.M24_FORM_ENTRY);
        }

        @Override
        public void visit(MenuResponse e) {
            dispatchMessage(MESSAGE_ID.M35_MENU);
        }
    }

    private void dispatchMessage(MESSAGE_ID id) {
        // Each state acts only on its own message id and passes any other id to
        // handleUnhandledMessage.
        currentState.handleMessage(id);
    }

}
