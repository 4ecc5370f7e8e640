package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.fenterio.terminal.ingenico.dto.TagParamData;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.RBA_API;

import nornelin.hardware.Connections;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one link to the terminal: connects through the SDK with the candidates the settings offer,
 * tracks the link state the SDK callbacks report, and sends messages with their parameters.
 */
public enum IngenicoConnectionManager {
    INSTANCE;

    private static final Logger LOG = LoggerFactory.getLogger(IngenicoConnectionManager.class);

    private volatile boolean connected = false;

    /**
     * Tries the settings' current link, or, when they list several (ports, paired devices), each
     * in turn until one connects.
     */
    public synchronized ERROR_ID connect(ConnectivitySettings settings, Connections connections, IngenicoConfigurationHelper helper) {
        settings.retrieveConnectionInformation(connections);
        settings.setConnectionTimeout();
        if (settings.connectionExhausted()) {
            return connectOnce(settings, helper);
        }
        ERROR_ID result = ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        while (!settings.connectionExhausted()) {
            settings.refreshConnectionInformation();
            result = connectOnce(settings, helper);
            if (result == ERROR_ID.RESULT_SUCCESS) {
                break;
            }
        }
        return result;
    }

    private ERROR_ID connectOnce(ConnectivitySettings settings, IngenicoConfigurationHelper helper) {
        if (settings.isIPBased() && !settings.checkDeviceIsReachable()) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        ERROR_ID result = RBA_API.Connect(settings.convertToCommSettings(helper, LOG));
        LOG.info("connect over {} :: {}", settings.getConnectionMethod(), result);
        return result;
    }

    /**
     * Where the SDK reports the link going down, waits for that report (up to the settings'
     * timeout in seconds) so that a following connect is not undone by it.
     */
    public synchronized ERROR_ID disconnect(IngenicoRbaWrapper wrapper, ConnectivitySettings settings) {
        ERROR_ID result = RBA_API.Disconnect();
        if (result == ERROR_ID.RESULT_SUCCESS && settings != null && settings.expectDisconnectNotificationFromRbaSDK()) {
            long end = System.currentTimeMillis() + settings.getWaitDisconnectSignalTimeout() * 1000L;
            while (connected && System.currentTimeMillis() < end) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * On an IP link the listener hears of the reconnect first, and nothing is done while the
     * terminal does not answer on the network.
     */
    public ERROR_ID disconnectAndConnect(IngenicoRbaWrapper wrapper, ConnectivitySettings settings, Connections connections, IngenicoConfigurationHelper helper) {
        if (settings.isIPBased()) {
            wrapper.uponReconnectViaIP();
            if (wrapper.checkIpConnection() != ERROR_ID.RESULT_SUCCESS) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
        }
        disconnect(wrapper, settings);
        return connect(settings, connections, helper);
    }

    public boolean isConnected() {
        return connected;
    }

    public void onConnected() {
        connected = true;
    }

    public void onDisconnected() {
        synchronized (this) {
            connected = false;
            notifyAll();
        }
    }

    /**
     * Applies each parameter and tag by its operation (SET replaces, ADD appends, RESET clears),
     * then sends the message.
     */
    public ERROR_ID processMessageWithParams(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tagParams) {
        if (params != null) {
            for (ParamData param : params) {
                switch (param.operationType) {
                    case SET:
                        RBA_API.SetParam(param.parameterId, param.data);
                        break;
                    case ADD:
                        RBA_API.AddParam(param.parameterId, param.data);
                        break;
                    case RESET:
                        RBA_API.ResetParam(param.parameterId);
                        break;
                }
            }
        }
        if (tagParams != null) {
            for (TagParamData tag : tagParams) {
                if (tag.operationType == ParamOperationType.RESET) {
                    RBA_API.ResetTagParam(tag.messageId, tag.tag);
                } else {
                    RBA_API.AddTagParam(tag.messageId, tag.tag, tag.tagData);
                }
            }
        }
        return RBA_API.ProcessMessage(messageId);
    }

    public ERROR_ID sendCustomMessage(String message, Boolean allowRetry) {
        return RBA_API.SendCustomMessage(message);
    }
}
