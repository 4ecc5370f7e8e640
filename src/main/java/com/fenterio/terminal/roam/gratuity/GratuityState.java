/*
 * Base for the states of a gratuity flow. Each subclass names its phase through getState, which
 * GratuityFlow switches on to choose the next step, and does its device work in execute. By
 * default responses are only logged, handleError declines the error, the state can be cancelled
 * and it is not the initial one.
 */
package com.fenterio.terminal.roam.gratuity;

import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public abstract class GratuityState {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private DeviceResponseHandler responseHandler = null;

    public void onResponse(Response response) {
        logUnhandledResponse(response);
    }

    protected void logUnhandledResponse(Response response) {
        log.debug("Response not handled by state ({})", response);
    }

    /**
     * Reaches the device manager through the shared RuaDeviceManager singleton.
     */
    protected DeviceManager getDeviceManager() {
        return RuaDeviceManager.getInstance().getDeviceManager();
    }

    protected void setResponseHandler(DeviceResponseHandler deviceResponseHandler) {
        this.responseHandler = deviceResponseHandler;
    }

    protected DeviceResponseHandler getResponseHandler() {
        return this.responseHandler;
    }

    public abstract GratuityFlowState getState();

    public abstract void execute();

    public boolean handleError(RuaWrapperError error) {
        return false;
    }

    public boolean isCancellable() {
        return true;
    }

    public boolean isInitial() {
        return false;
    }
}
