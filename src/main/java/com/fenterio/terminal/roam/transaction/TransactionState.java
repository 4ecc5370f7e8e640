/*
 * Base for every step of the transaction state machine. Each subclass names its flow step and
 * reacts in onEnter, while the base supplies default capability flags and logs responses it is
 * given. The response handler, configuration and connectivity helper are injected through setters
 * and read by subclasses to build their request senders. They must therefore be set before a
 * subclass builds its sender.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TransactionState {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private DeviceResponseHandler responseHandler = null;
    private RoamConfiguration configuration = null;
    private RuaConnectivityHelper connectivityHelper = null;

    public abstract TransactionFlowState getFlowState();
    public abstract void onEnter();

    public void dispatchResponse(Response response) {
        logUnhandled(response);
    }

    /**
     * Defaults: cancellable, not interruptible, not restartable, not awaiting input, active, and
     * handling no errors; subclasses override only what differs.
     */
    public boolean canCancel() {
        return true;
    }

    public boolean isInterruptible() {
        return false;
    }

    public boolean isRestartable() {
        return false;
    }

    public boolean isAwaitingInput() {
        return false;
    }

    public boolean isActive() {
        return true;
    }

    public boolean handlesError(RuaWrapperError error) {
        return false;
    }

    /**
     * Reached through the shared RuaDeviceManager instance rather than stored per state.
     */
    protected DeviceManager getDeviceManager() {
        return RuaDeviceManager.getInstance().getDeviceManager();
    }

    public void setEventCallbackHandler(DeviceResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    protected DeviceResponseHandler getResponseHandler() {
        return responseHandler;
    }

    protected void logUnhandled(Response response) {
        logger.debug("Response not handled by state ({})", response);
    }

    public RoamConfiguration getConfiguration() {
        return configuration;
    }

    public void setRoamConfiguration(RoamConfiguration configuration) {
        this.configuration = configuration;
    }

    protected RuaConnectivityHelper getConnectivityHelper() {
        return connectivityHelper;
    }

    public void setConnectivityHelper(RuaConnectivityHelper connectivityHelper) {
        this.connectivityHelper = connectivityHelper;
    }
}
