/*
 * Runs a tip-entry session on the device as a chain of GratuityState objects. start registers a
 * MessageQueue with the event handler and queues a command; if the flow is still in its initial
 * state, that command loads the quick values, reports GRATUITY_ENTRY_STARTED and enters
 * quick-value selection. Listener callbacks from each state store the choice and call
 * gotoNextState, which switches on the current phase to finalize, cancel or begin custom entry.
 * Finalizing or cancelling unregisters the queue and sends either the entry response or an error
 * to the GratuityEntryListener.
 */
package com.fenterio.terminal.roam.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.Command;
import com.fenterio.terminal.roam.EventCallbackHandler;
import com.fenterio.terminal.roam.MessageQueue;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.ResponseVariantI;
import com.fenterio.terminal.roam.ResponseVariantJ;
import com.fenterio.terminal.roam.ResponseVariantK;
import com.fenterio.terminal.roam.ResponseVariantL;
import com.fenterio.terminal.roam.ResponseVariantM;
import com.fenterio.terminal.roam.ResponseVariantN;
import com.fenterio.terminal.roam.ResponseVariantO;
import com.fenterio.terminal.roam.ResponseVariantP;
import com.fenterio.terminal.roam.ResponseVariantQ;
import com.fenterio.terminal.roam.ResponseVariantR;
import com.fenterio.terminal.roam.ResponseVariantS;
import com.fenterio.terminal.roam.ResponseVariantT;
import com.fenterio.terminal.roam.ResponseVariantU;
import com.fenterio.terminal.roam.ResponseVariantV;
import com.fenterio.terminal.roam.ResponseVariantW;
import com.fenterio.terminal.roam.ResponseVariantX;
import com.fenterio.terminal.roam.ResponseVariantY;
import com.fenterio.terminal.roam.ResponseVariantZ;
import com.fenterio.terminal.roam.RuaCardEvent;
import com.fenterio.terminal.roam.RuaCryptogramInformationEvent;
import com.fenterio.terminal.roam.RuaEventVisitor;
import com.fenterio.terminal.roam.RuaProgressEvent;
import com.fenterio.terminal.roam.RuaStatusEvent;
import com.fenterio.terminal.roam.RuaTerminalEvent;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaGratuityCustomValueEntryResponse;
import com.fenterio.terminal.roam.dto.RuaGratuityEntryResponse;
import com.fenterio.terminal.roam.dto.RuaGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.gratuity.callback.GratuityCustomValueListener;
import com.fenterio.terminal.roam.gratuity.callback.GratuityEntryListener;
import com.fenterio.terminal.roam.gratuity.callback.GratuityQuickValueListener;
import com.fenterio.terminal.roam.util.GratuityCalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GratuityFlow {
	private static final Logger log = LoggerFactory.getLogger(GratuityFlow.class);

	/**
	 * Non-null only from start until finishVerified or cancelFlow, which both unregister it and
	 * set it back to null.
	 */
	private MessageQueue processor = null;
	private EventCallbackHandler eventHandler = null;
	/**
	 * Starts as NotStartedGratuityState, the only state whose isInitial is true, so only the first
	 * start on a fresh flow does any work.
	 */
	private GratuityState currentState = new NotStartedGratuityState();
	private GratuityEntryListener listener = null;
	/**
	 * The request given to start, kept for its base amount and quick values. quickAmountAt,
	 * quickTipAt and applyCustomAmount read it, so it must be set before any selection is handled.
	 */
	private GratuityRequest quickValueHolder = null;

	/**
	 * Visitor given to the MessageQueue that ignores every event and response variant, so the
	 * queue only runs the commands it is given.
	 */
	private class NoOpEventListener implements RuaEventVisitor {

		@Override
		public void visit(RuaCryptogramInformationEvent e) {
			// No Operation
		}

		@Override
		public void visit(RuaTerminalEvent e) {
			// No Operation
		}

		@Override
		public void visit(RuaCardEvent e) {
			// No Operation
		}

		@Override
		public void visit(RuaProgressEvent e) {
			// No Operation
		}

		@Override
		public void visit(RuaStatusEvent e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantI e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantJ e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantK e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantL e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantM e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantN e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantO e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantP e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantQ e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantR e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantS e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantT e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantU e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantV e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantW e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantX e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantY e) {
			// No Operation
		}

		@Override
		public void visit(ResponseVariantZ e) {
			// No Operation
		}

	}

	/**
	 * loadQuickValues appends to this list. OPTION_1 to OPTION_3 read indexes 0 to 2, so the list
	 * needs at least three entries by the time a preset is chosen.
	 */
	private List<GratuityQuickValue> quickValues = new ArrayList<GratuityQuickValue>();

	/**
	 * handleQuickSelection switches on this value, so it must be set before gotoNextState runs in
	 * the quick-selection phase.
	 */
	private RuaGratuityQuickValueSelection selection = null;

	/**
	 * Tip as a money amount; stays null until a preset or a non-null custom value is applied.
	 */
	private ECLMoney selectedAmount = null;

	/**
	 * Tip as a percentage of the base amount, set together with selectedAmount.
	 */
	private BigDecimal selectedTip = null;

	public GratuityFlow(EventCallbackHandler eventHandler) {
		super();

		this.eventHandler = eventHandler;
	}

	/**
	 * The state check and setup run inside a command passed to dispatch, not directly in this
	 * call.
	 */
	public void start(final GratuityRequest request) {
		// A start with no queue makes a new one and registers it. finishVerified and cancelFlow
		// unregister it again.
		if (this.processor == null) {
			this.processor = new MessageQueue(new NoOpEventListener());
			this.eventHandler.addListener(this.processor);
		}

		dispatch(

				new Command() {

					@Override
					public void execute() {

						// Once any other state has been set, the command does nothing, so a later
						// start has no effect on the flow.
						if (currentState.isInitial() == true) {

							// Quick values are loaded before the selection request so that the
							// indexes used by quickAmountAt and quickTipAt are filled.
							loadQuickValues(request);

							notifyStatus(RuaWrapperStatus.GRATUITY_ENTRY_STARTED);

							sendQuickSelectionRequest();
						} else {
							GratuityEntryListener l = listener;
						}
					}
				}

				);
	}

	public void setListener(GratuityEntryListener listener) {

		this.listener = listener;
	}

	/**
	 * Preset values from the request take priority, and a null or empty list falls back to
	 * GratuityCalculator defaults. Values are appended, so each call adds to any already loaded
	 * list.
	 */
	private void loadQuickValues(GratuityRequest request) {

		quickValueHolder = request;

		List<GratuityQuickValue> values = request.getQuickValues();

		if (values != null && values.isEmpty() == false) {
			quickValues.addAll(values);
		} else {
			quickValues.addAll(GratuityCalculator.getQuickValues());
		}
	}

	/**
	 * The listener is read into a local once so that the null check and the call use the same
	 * reference.
	 */
	private void notifyStatus(RuaWrapperStatus status) {
		GratuityEntryListener l = listener;

		if (l != null) {
			l.onStatusChanged(status);
		}
	}

	/**
	 * For a preset option the amount is the computed one and for CUSTOM it is the entered value;
	 * it is null when a custom entry came back null.
	 */
	private void sendEntryResponse() {
		RuaGratuityEntryResponse entryResponse = new RuaGratuityEntryResponse(selection, selectedAmount);
		GratuityEntryListener l = listener;

		if (l != null) {
			l.onEntryResponse(entryResponse);
		}
	}

	/**
	 * With no queue, as after the flow has been finalized or cancelled, the command is dropped and
	 * only an error is logged.
	 */
	private void dispatch(Command command) {
		if (processor != null) {
			processor.addCommand(command);
		} else {
			log.error("no processor for command");
		}
	}

	/**
	 * Reached from the states' onCompleted callbacks. QUICK_VALUE_SELECTION branches on the stored
	 * selection, VALUE_CUSTOM_ENTRY and VERIFY_VALUE finalize, CANCELLATION_CONFIRMATION cancels,
	 * and any other phase, including FINALIZED and CANCELLED, is ignored.
	 */
	private void gotoNextState() {
		log.debug("[INGENICO] - GratuityFlow :: gotoNextState :: currentState == {}", currentState.getState());
		switch (currentState.getState()) {
		case QUICK_VALUE_SELECTION:
			handleQuickSelection();
			break;
		case VALUE_CUSTOM_ENTRY:
			onCustomValueEntry();
			break;
		case CANCELLATION_CONFIRMATION:
			cancelFlow();
			break;
        case VERIFY_VALUE:
            finishVerified();
            break;
        default:
			break;
		}
	}

	/**
	 * Ends the flow successfully: the queue is unregistered and cleared, the state becomes
	 * FINALIZED and the entry response is sent.
	 */
	private void finishVerified() {
		this.eventHandler.removeListener(processor);
		this.processor = null;
		changeState(new FinalizedGratuityState());
		sendEntryResponse();
	}

	/**
	 * Ends the flow like finishVerified but moves to CANCELLED and reports
	 * DeclinedGratuityOnDevice to the entry listener in place of a response.
	 */
	private void cancelFlow() {
		this.eventHandler.removeListener(processor);
		this.processor = null;
		changeState(new CancelledGratuityState());
		RuaWrapperError.GratuityFlowError error = RuaWrapperError.GratuityFlowError.DeclinedGratuityOnDevice;
		onError(error);
	}

	/**
	 * A preset works out both the amount and the percentage from its quick value and finalizes at
	 * once, CUSTOM moves on to custom entry, and UNKNOWN leaves the flow where it is. For example,
	 * OPTION_2 uses quickValues index 1 against the request's base amount.
	 */
	private void handleQuickSelection() {
		switch (selection) {
		case OPTION_1:
		case OPTION_2:
		case OPTION_3:
			setSelectedTip(quickAmount(selection), quickTip(selection));
			onCustomValueEntry();
			break;
		case CUSTOM:
			startCustomEntry();
			break;
		case UNKNOWN:
			break;
		}
	}

    private void setSelectedTip(final ECLMoney amount, final BigDecimal tip) {
		selectedAmount = amount;
		selectedTip = tip;
	}

	/**
	 * A null entry leaves any earlier values unchanged; otherwise the percentage is worked out
	 * from the base amount and the entered value.
	 */
	private void applyCustomAmount(final ECLMoney value) {
		if (value != null) {
            setSelectedTip(value,

					GratuityCalculator.calculatePercentage(quickValueHolder.getAmount(), value));
		}
	}

    /**
     * OPTION_1 to OPTION_3 map to indexes 0 to 2, while CUSTOM and UNKNOWN give null.
     */
    private ECLMoney quickAmount(RuaGratuityQuickValueSelection selection) {
		switch (selection) {
		case OPTION_1:
			return quickAmountAt(0);
		case OPTION_2:
			return quickAmountAt(1);
		case OPTION_3:
			return quickAmountAt(2);
		case CUSTOM:
			return null;
		case UNKNOWN:
			break;
		}

		return null;
	}

	/**
	 * Uses the same index mapping as quickAmount but yields the percentage.
	 */
	private BigDecimal quickTip(RuaGratuityQuickValueSelection selection) {
		switch (selection) {
		case OPTION_1:
			return quickTipAt(0);
		case OPTION_2:
			return quickTipAt(1);
		case OPTION_3:
			return quickTipAt(2);
		case CUSTOM:
			return null;
		case UNKNOWN:
			break;
		}

		return null;
	}

    /**
     * List.get throws IndexOutOfBoundsException when fewer than index + 1 quick values were
     * loaded.
     */
    private ECLMoney quickAmountAt(int index) {
		return GratuityCalculator.calculateGratuityAmount(quickValues.get(index), quickValueHolder.getAmount());
	}

	private BigDecimal quickTipAt(int index) {
		return GratuityCalculator.calculateGratuityPercentage(quickValues.get(index), quickValueHolder.getAmount());
	}

	/**
	 * Builds the listener that turns device results into flow steps. It switches to the new state
	 * before setting it up and calling execute, so gotoNextState sees QUICK_VALUE_SELECTION when
	 * the choice arrives.
	 */
	private void sendQuickSelectionRequest() {

		final GratuityQuickValueListener quickValueListener = new GratuityQuickValueListener() {

			@Override
			public void onQuickValueSelected(RuaGratuityQuickValueSelectionResponse quickSelection) {
				log.debug("[RUA] - GratuityFlow :: onStateQuickValueSelection - Success - Selection: "
						+ quickSelection.getGratuityQuickValueSelection());
				// UNKNOWN is ignored: no selection is stored and the flow does not move on.
				switch (quickSelection.getGratuityQuickValueSelection()) {
				case OPTION_1:
				case OPTION_2:
				case OPTION_3:
				case CUSTOM:
					setSelection(quickSelection.getGratuityQuickValueSelection());
					onCompleted();
					break;
				case UNKNOWN:
					break;
				}
			}

			@Override
			public void onError(RuaWrapperError error) {
				log.error("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Failure -> " + error);
				// A cancel on the device cancels the flow, which reports DeclinedGratuityOnDevice;
				// other errors are passed on as they are.
				if (error == RuaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice) {
					onCancelledSelection();
				} else {
					GratuityFlow.this.onError(error);
				}
			}

			@Override
			public void onStatusChanged(RuaWrapperStatus status) {
				notifyStatus(status);
			}

			@Override
			public void onCompleted() {
				gotoNextState();
			}
		};
		final QuickValueSelectionState quickValueState = new QuickValueSelectionState();

		changeState(quickValueState);

		quickValueState.setListener(quickValueListener);
		quickValueState.setAmount(quickValueHolder.getAmount());
		// The state gets the request's own list, not the loaded one, so the list is empty when the
		// calculator defaults are in use.
		quickValueState.setQuickValues(quickValueHolder.getQuickValues());
		// The request flag becomes the state's enabled setting.
		quickValueState.setEnabled(quickValueHolder.isFlagged());
		quickValueState.execute();
	}

	/**
	 * Follows the same order as sendQuickSelectionRequest: switching to VALUE_CUSTOM_ENTRY first
	 * means the completion callback finalizes the flow through gotoNextState.
	 */
	private void startCustomEntry() {
		final GratuityCustomValueListener customValueListener = new GratuityCustomValueListener() {
			@Override
			public void onCustomValueEntered(RuaGratuityCustomValueEntryResponse amount) {
				log.debug("[INGENICO] - GratuityFlow :: onStateCustomValueEntry - Success - Amount: "
						+ amount.getCustomGratuityValue().getAmount());
				// The entered amount and its percentage are stored before completion, so the entry
				// response carries them.
				applyCustomAmount(amount.getCustomGratuityValue());
				onCompleted();
			}

			@Override
			public void onError(RuaWrapperError error) {
				log.error("[RUA] - GratuityFlow :: onStateCustomValueEntry - Failure -> " + error);
				GratuityFlow.this.onError(error);
			}

			@Override
			public void onStatusChanged(RuaWrapperStatus status) {
				notifyStatus(status);
			}

			@Override
			public void onCompleted() {
				gotoNextState();
			}
		};
		final CustomValueEntryState customValueState = new CustomValueEntryState();

		changeState(customValueState);

		customValueState.setListener(customValueListener);
		customValueState.setAmount(quickValueHolder.getAmount());
		customValueState.execute();
    }

    private void onCustomValueEntry() {
        finishVerified();
    }

	private void onCancelledSelection() {
		cancelFlow();
	}

	/**
	 * A null current state or a null new state is only logged; the new state is set either way.
	 */
	private void changeState(GratuityState state) {

		if (currentState == null) {
			log.error("unexpected null for currentGratuityState");
		}

		if (state == null) {
			log.error("setting currentGratuityState to null");
		}

		log.debug("set currentGratuityState to {} from {}", state, currentState);
		currentState = state;
	}

	private void setSelection(RuaGratuityQuickValueSelection selection) {
		this.selection = selection;
	}

	@SuppressWarnings("unused")
	private RuaGratuityQuickValueSelection getSelection() {
		return this.selection;
	}

	/**
	 * Passes a response to whichever state is current.
	 */
	@SuppressWarnings("unused")
	private void onResponse(Response response) {
		currentState.onResponse(response);
	}

	/**
	 * Errors are dropped when no entry listener is set.
	 */
	private void onError(RuaWrapperError error) {
		GratuityEntryListener l = listener;

		if (l != null) {
			l.onError(error);
		}
	}
}
