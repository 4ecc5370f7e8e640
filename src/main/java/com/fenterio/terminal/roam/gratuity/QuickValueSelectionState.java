/*
 * Phase in which one of the quick tip options is chosen. GratuityFlow moves into this state, then
 * sets the listener, base amount, quick values and enabled flag, and calls execute. Errors and
 * cancellations reported to this state go to the listener: an error is passed on unchanged, and a
 * cancel is reported as a GRATUITY_ENTRY_STARTED status.
 */
package com.fenterio.terminal.roam.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.gratuity.callback.GratuityCancelListener;
import com.fenterio.terminal.roam.gratuity.callback.GratuityQuickValueListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class QuickValueSelectionState extends GratuityState implements GratuityCancelListener {
    private static final Logger log = LoggerFactory.getLogger(QuickValueSelectionState.class);
    private RuaErrorMapper errorMapper = new RuaErrorMapper();

    GratuityQuickValueListener listener = null;

    private ECLMoney amount = null;

    private List<GratuityQuickValue> quickValues = new ArrayList<GratuityQuickValue>();

    /**
     * Stays true until setEnabled is called.
     */
    private boolean enabled = true;

    private RuaOperation deviceSession = null;

	/**
	 * Each call replaces the device session with one built from the current response handler.
	 */
	public void setListener(GratuityQuickValueListener listener) {
		this.listener = listener;
		this.deviceSession = new RuaOperation(getResponseHandler());
	}

	@Override
    public GratuityFlowState getState() {
        return GratuityFlowState.QUICK_VALUE_SELECTION;
    }

	public void setAmount(ECLMoney amount) {
		this.amount = amount;
	}

	/**
	 * A null or empty list leaves the state with no quick values rather than keeping the previous
	 * ones.
	 */
	public void setQuickValues(List<GratuityQuickValue> values) {
		quickValues.clear();

		if (values != null && values.isEmpty() == false) {
			quickValues.addAll(values);
		}
	}

	public void setEnabled(boolean enable) {

		this.enabled = enable;
	}

	@Override
	public void onResponse(Response response) {
		this.logUnhandledResponse(response);
	}

	@Override
	public void onError(RuaWrapperError error) {
		// Calls the listener with no null check, so setListener must come before any error or
		// cancel.
		listener.onError(error);
	}

	@Override
	public void onCancelled() {
		listener.onStatusChanged(RuaWrapperStatus.GRATUITY_ENTRY_STARTED);
	}

	private void unused() {

	}

	@Override
	public void execute() {

	}
}
