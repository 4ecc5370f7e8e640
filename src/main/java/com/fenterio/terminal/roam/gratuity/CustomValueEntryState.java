/*
 * Phase in which a custom tip amount is entered. GratuityFlow moves into this state, then sets the
 * listener, then the base amount, and then calls execute, which builds a custom-value entry
 * request from that amount. Errors reported to this state go straight to the listener, and
 * onCompleted reports that custom entry has started.
 */
package com.fenterio.terminal.roam.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.dto.RuaGratuityCustomValueEntryRequest;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.gratuity.callback.GratuityCustomValueListener;
import com.fenterio.terminal.roam.gratuity.callback.GratuityErrorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class CustomValueEntryState extends GratuityState implements GratuityErrorListener {
    private static final Logger log = LoggerFactory.getLogger(CustomValueEntryState.class);
    private RuaErrorMapper errorMapper = new RuaErrorMapper();

    GratuityCustomValueListener listener = null;

    private ECLMoney amount = null;

    private RuaOperation deviceSession = null;

    /**
     * The listener must be set before onError or onCompleted arrive, because both call it with no
     * null check. Each call also replaces the device session with one built from the base class
     * response handler.
     */
    public void setListener(GratuityCustomValueListener listener) {
        this.listener = listener;
        this.deviceSession = new RuaOperation(getResponseHandler());
    }

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.VALUE_CUSTOM_ENTRY;
    }

    @Override
    public void execute() {
        sendCustomValueRequest();
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public void onResponse(Response response) {
        this.logUnhandledResponse(response);
    }

    private void sendCustomValueRequest() {
        // Built from the amount given to setAmount, so setAmount has to come before execute or the
        // request carries null.
        RuaGratuityCustomValueEntryRequest cveRequest = new RuaGratuityCustomValueEntryRequest(amount);
    }

    @Override
    public void onError(RuaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onCompleted() {
        listener.onStatusChanged(RuaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED);
    }
}
