/*
 * Transaction state that runs the gratuity prompt. start stores the listener and amount and builds
 * a flow controller that reports back to this object. The setters configure the quick values and
 * custom entry, and onEnter packs them into a config and starts the flow. Flow callbacks go on to
 * the transaction listener: status, entry responses and errors unchanged, and the finish signal as
 * a gratuity-requested event. Cancel and skip are accepted but produce no listener call.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.EventCallbackHandler2;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityFlowController;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValueConfig;
import com.fenterio.terminal.ingenico.gratuity.callback.GratuityEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.GratuityListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GratuityEntryTransactionState extends TransactionState implements GratuityEntryListener {

	private static final Logger logger3 = LoggerFactory.getLogger(GratuityEntryTransactionState.class);
	private GratuityListener listener = null;
	private GratuityFlowController gratuityFlow = null;
	private ECLMoney amount = null;
	/**
	 * Filled by copying in setQuickValues, so later changes to the caller's list do not reach this
	 * state. A null argument simply leaves it empty.
	 */
	private List<GratuityQuickValue> quickValues = new ArrayList<GratuityQuickValue>();
	/**
	 * Defaults to false and is read only when onEnter builds the config.
	 */
	private boolean customValueAllowed = false;
	
	public void start(IngenicoRbaWrapper wrapper, ECLMoney amount, GratuityListener listener, EventCallbackHandler2 eventCallbackHandler) {
		this.listener = listener;
		this.gratuityFlow = new GratuityFlowController(wrapper, eventCallbackHandler);
		this.gratuityFlow.setListener(this);
		this.amount = amount;
	}
	
	public void setQuickValues(List<GratuityQuickValue> quickValues) {
		this.quickValues.clear();
		if (quickValues != null) {
			this.quickValues.addAll(quickValues);
		}
	}
	
	public void setCustomValueAllowed(boolean customValueAllowed) {
		this.customValueAllowed = customValueAllowed;
	}
	
	@Override
	public TransactionFlowState getFlowState() {
		return TransactionFlowState.GRATUITY_INPUT;
	}

	@Override
	public void onEnter() {
		this.sendGratuityEntry();
	}

	@Override
	public void handleMessage(MESSAGE_ID msg) {
		// No device messages are expected in this state; any that arrive are logged at error level
		// and otherwise ignored.
		logger3.error("*************** GratuityEntryTransactionState - Unexpected Message: " + msg.name());
	}
	
	private void sendGratuityEntry() {
		// The setters must run before onEnter, because the config takes the current quick values
		// and custom flag only at this point. A setter call made after entry does not change a
		// flow that is already running.
		GratuityQuickValueConfig config = new GratuityQuickValueConfig(this.amount);
		config.setQuickValues(this.quickValues);
		config.setCustomAllowed(this.customValueAllowed);
		this.gratuityFlow.start(config);
	}
	
	@Override
	public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
		// Forward all status updates out
		this.listener.onStatusUpdate(status);
	}

	@Override
	public void onFinished() {
		// The end of the flow is reported as a gratuity request rather than as a finish.
		this.listener.onGratuityRequested();
	}

	@Override
	public void onEntryResponse(IngenicoGratuityEntryResponse response) {
		this.listener.onGratuityEntered(response);
	}

	@Override
	public void onError(IngenicoRbaWrapperError error) {
		this.listener.onError(error);
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onSkipped() {
		
	}

}
