/*
 * Runs the tip-entry step of a transaction. init creates a GratuityFlow on the given event
 * handler, with this object as its listener. onEnter builds a GratuityRequest from the amount, the
 * quick values and the tip flag, then starts the flow. Status changes from the flow are forwarded
 * to the GratuityInputListener, while device responses reaching the state are logged as errors.
 * init must precede onEnter, and the setters must be called before entry to affect the request.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.EventCallbackHandler;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaGratuityEntryResponse;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.gratuity.GratuityFlow;
import com.fenterio.terminal.roam.gratuity.GratuityQuickValue;
import com.fenterio.terminal.roam.gratuity.GratuityRequest;
import com.fenterio.terminal.roam.gratuity.callback.GratuityEntryListener;
import com.fenterio.terminal.roam.transaction.listener.GratuityInputListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GratuityInputState extends TransactionState implements GratuityEntryListener {

    private static final Logger logger = LoggerFactory.getLogger(GratuityInputState.class);

    private RuaErrorMapper errorMapper = new RuaErrorMapper();

    GratuityInputListener listener = null;

    private GratuityFlow gratuityController = null;

    private ECLMoney amount = null;

    /**
     * setQuickValues replaces the contents of this list instead of keeping the caller's list, so
     * later changes to the caller's list do not reach the next request.
     */
    private List<GratuityQuickValue> quickValues = new ArrayList<>();
    private boolean tipEnabled = false;

    public void init(ECLMoney amount, GratuityInputListener listener, EventCallbackHandler handler) {
        this.listener = listener;
        this.gratuityController = new GratuityFlow(handler);
        this.gratuityController.setListener(this);
        this.amount = amount;
    }

    public void setQuickValues(List<GratuityQuickValue> quickValues) {
        this.quickValues.clear();
        // A null argument leaves the quick values empty instead of failing.
        if (quickValues != null)
            this.quickValues.addAll(quickValues);
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.GRATUITY_INPUT;
    }

    @Override
    public void onEnter() {
        sendGratuityRequest();
    }

    @Override
    public void dispatchResponse(Response response) {
        // Any response here is treated as unexpected and logged at error level, not at the base
        // class's debug level.
        logger.error("*************** GratuityEntryTransactionState - Unexpected Message: " + response.toString());
    }

    private void sendGratuityRequest() {
        GratuityRequest request = new GratuityRequest(amount);
        request.setQuickValues(quickValues);
        // The tip-enabled setting travels as the request's flagged value.
        request.setFlagged(tipEnabled);
        gratuityController.start(request);
    }

    @Override
    public void onEntryOpened() {

    }

    @Override
    public void onEntryClosed() {

    }

    @Override
    public void onStatusChanged(RuaWrapperStatus status) {
        listener.onStatusChanged(status);
    }

    @Override
    public void onEntryResponse(RuaGratuityEntryResponse response) {

    }

    @Override
    public void onError(RuaWrapperError error) {

    }
}
