/*
 * Wraps the reader SDK behind one object that the commerce layer builds once and then calls for
 * search, connect, update, card read, key update and status. The constructor refuses anything but
 * an Android context, initializes RuaDeviceManager, then builds RoamConfiguration and
 * RuaConnectivityHelper and links each to the other before creating the transaction flow factory
 * on the same pair. Each reader operation first checks getDeviceInformation() and reports
 * DeviceNotConnected to its listener when it is null, without touching the reader. Listener fields
 * are volatile and copied into a local at the start of each call, so a call reports to the
 * listener set when it began.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.AudioConnectivitySettings;
import com.fenterio.terminal.roam.connectivity.BluetoothConnectivitySettings;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;
import com.fenterio.terminal.roam.connectivity.RuaDevicePairingListener;
import com.fenterio.terminal.roam.connectivity.UsbConnectivitySettings;
import com.fenterio.terminal.roam.dto.DeviceStatusInformation;
import com.fenterio.terminal.roam.dto.RuaCardReadRequest;
import com.fenterio.terminal.roam.dto.RuaCardReadResponse;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.dto.RuaDeviceStatusResponse;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateRequest;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateResponse;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.UpdateType;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.transaction.RuaTransactionFlowFactory;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumSet;
import java.util.Map;

import nornelin.content.Context;
import nornelin.content.android.AndroidContext;
import nornelin.hardware.Connections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of the mobile-reader wrapper for the commerce layer: it sets up the reader SDK, the
 * configuration and the connectivity state machine, and runs search, connect, update, card read,
 * key update and status on the reader. Sales run through the flows of getTransactionFlowFactory.
 * Results reach the listeners set on it, on the thread the reader answers on.
 */
public class RoamRuaWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoamRuaWrapper.class);

    private final RoamConfiguration configuration;
    private final RuaConnectivityHelper connectivityHelper;
    /**
     * Built here but used only by the transaction flow factory, which shares it with the flows it
     * creates.
     */
    private final EventCallbackHandler eventCallbackHandler;
    private final RuaTransactionFlowFactory transactionFlowFactory;

    /** The store the commerce layer hands in later; RoamConfiguration reads it through settingsStore. */
    private volatile RuaPersistentSettingsInterface persistentSettings = null;
    /**
     * Swapping this listener does not redirect a call already running, because each call captured
     * its own copy.
     */
    private volatile RoamRuaWrapperOperationListener operationListener = null;
    private volatile RuaWrapperUpdateListener updateListener = null;

    /**
     * The configuration holds this proxy rather than the commerce layer's store, so a store set
     * later through setRuaPersistentSettings takes effect at once for every read and write.
     */
    private final RuaPersistentSettingsInterface settingsStore = new RuaPersistentSettingsInterface() {
        @Override
        public void saveSetting(String key, String value) {
            // Until a store is set, a save is dropped without error.
            if (persistentSettings != null) persistentSettings.saveSetting(key, value);
        }

        @Override
        public String retrieveSettingForKey(String key) {
            // A null result here means either that no store is set yet or that the store has no
            // value for the key; callers cannot tell the two apart.
            return (persistentSettings != null) ? persistentSettings.retrieveSettingForKey(key) : null;
        }

        @Override
        public void clearSettingForKey(String key) {
            if (persistentSettings != null) persistentSettings.clearSettingForKey(key);
        }
    };

    /**
     * @param connections the platform's device connections (the reader SDK finds its own)
     * @param context an Android context (nornelin AndroidContext)
     * @param isAndroid the reader SDK runs on Android only
     * @throws RuaInitalizationException when not on Android or the SDK has no reader manager
     */
    public RoamRuaWrapper(Connections connections, Context context, boolean isAndroid) throws RuaInitalizationException {
        // Both checks come before the cast below, so a non-Android context ends in
        // RuaInitalizationException rather than a ClassCastException.
        if (!isAndroid || !(context instanceof AndroidContext)) {
            LOGGER.error("RoamRuaWrapper: an Android context is needed");
            throw new RuaInitalizationException();
        }
        android.content.Context androidContext = ((AndroidContext) context).getContext();

        // initialize must run before getInstance is used; a null device manager afterwards means
        // the SDK could not set itself up, and construction stops.
        RuaDeviceManager.initialize(androidContext);
        if (RuaDeviceManager.getInstance().getDeviceManager() == null) {
            LOGGER.error("RoamRuaWrapper: reader SDK has no device manager");
            throw new RuaInitalizationException();
        }

        // The configuration gets the proxy store, so it can be built before any persistent
        // settings exist.
        configuration = new RoamConfiguration(settingsStore);
        connectivityHelper = new RuaConnectivityHelper(configuration);
        // The helper needs the configuration and the configuration needs the helper, so this back
        // link is set right after both exist and before anything can use the configuration.
        configuration.setConnectivityHelper(connectivityHelper);
        connectivityHelper.setAndroidContext(androidContext);

        eventCallbackHandler = new EventCallbackHandler();
        // The factory gets the same configuration and helper as this wrapper, so flows and wrapper
        // operations see one connection state.
        transactionFlowFactory = new RuaTransactionFlowFactory(eventCallbackHandler, configuration, connectivityHelper);
    }

    /**
     * Version of the reader SDK.
     */
    public static String getRuaVersion() {
        // Static, so it can be read without an Android context or an initialized SDK.
        return RoamReaderUnifiedAPI.getApiVersion();
    }

    public void setRuaPersistentSettings(RuaPersistentSettingsInterface settings) {
        this.persistentSettings = settings;
    }

    public void setIsProduction(boolean production) {
        configuration.setProductionEnvironment(production);
    }

    public void addWrapperConnectionListener(RuaWrapperConnectionListener listener) {
        connectivityHelper.addRuaWrapperConnectionListener(listener);
    }

    public void removeWrapperConnectionListener(RuaWrapperConnectionListener listener) {
        connectivityHelper.removeRuaWrapperConnectionListener(listener);
    }

    public void setWrapperOperationListener(RoamRuaWrapperOperationListener listener) {
        this.operationListener = listener;
    }

    public void setWrapperUpdateListener(RuaWrapperUpdateListener listener) {
        this.updateListener = listener;
    }

    public void findDevices(RuaDeviceFindListener listener, EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        connectivityHelper.findDevices(listener, connectivityTypes);
    }

    public void findPairableDevices(RuaDeviceFindListener listener) {
        connectivityHelper.findPairableDevices(listener);
    }

    public void stopFindingDevices() {
        connectivityHelper.stopFind();
    }

    /**
     * Connects to a reader a search reported, or to the audio jack reader for null. The result
     * reaches the connection listeners.
     */
    public void connect(String name) throws RuaInitalizationException {
        // Checked again here because connect can be called at any time after construction.
        if (RuaDeviceManager.getInstance() == null || RuaDeviceManager.getInstance().getDeviceManager() == null) {
            throw new RuaInitalizationException();
        }

        // Choice of link: null, or a name equal to the audio jack name ignoring case, gives audio;
        // a name starting with the exact, case-sensitive prefix "RP457c USB" gives USB; any other
        // name gives Bluetooth. For example "RP457c USB 01" is USB, but "rp457c usb 01" falls
        // through to Bluetooth.
        if (name == null || RuaConnectivityHelper.AUDIOJACK_NAME.equalsIgnoreCase(name)) {
            connectivityHelper.setConnectivitySettings(new AudioConnectivitySettings(true, RuaConnectivityHelper.AUDIOJACK_NAME));
        } else if (name.startsWith("RP457c USB")) {
            connectivityHelper.setConnectivitySettings(new UsbConnectivitySettings(true, name));
        } else {
            connectivityHelper.setConnectivitySettings(new BluetoothConnectivitySettings(true, name));
        }

        // The settings chosen above are set before connect, and the name is passed on unchanged,
        // so it may still be null for the audio jack.
        connectivityHelper.connect(name);
    }

    public void disconnect() {
        connectivityHelper.disconnect();
    }

    public void pair(String name, RuaDevicePairingListener listener) {
        connectivityHelper.pair(name, listener);
    }

    /**
     * Null until a reader is connected.
     */
    public RuaDeviceInformation getDeviceInformation() {
        // The holder is shared process-wide; every operation below treats null here as "no reader
        // connected".
        return DeviceInformationHolder.getInstance().getDeviceInformation();
    }

    /**
     * Whether the connected reader holds the bundled configuration, applications and keys.
     *
     * @throws RuaWrapperException DeviceNotConnected when no reader is connected
     */
    public boolean isUpToDate() {
        // RuaWrapperException is thrown without a throws clause, so callers must expect it as an
        // unchecked exception rather than a false result.
        if (getDeviceInformation() == null) {
            throw new RuaWrapperException("no reader connected", RuaWrapperError.CommunicationError.DeviceNotConnected);
        }
        return configuration.isUpToDate();
    }

    /**
     * Loads the bundled configuration (RoamConfig.json) into the reader. There is no firmware
     * update: the update listener only hears of UpdateType.FENTERIO.
     */
    public void doDeviceUpdate() {
        // The update is asynchronous; the local copy keeps the start, success and failure reports
        // on the same listener, and with no listener the update still runs silently.
        final RuaWrapperUpdateListener listener = updateListener;

        if (getDeviceInformation() == null) {
            if (listener != null) listener.onDeviceUpdateFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        // The starting notice is sent before the configuration update begins, so a listener always
        // hears it before onDeviceUpdateSuccess or onDeviceUpdateFailure.
        if (listener != null) listener.onDeviceUpdateStarting(UpdateType.FENTERIO);
        configuration.updateConfiguration(new RoamConfiguration.UpdateCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) listener.onDeviceUpdateSuccess();
            }

            @Override
            public void onFailure(RuaWrapperError error) {
                if (listener != null) listener.onDeviceUpdateFailure(error);
            }
        });
    }

    public RuaTransactionFlowFactory getTransactionFlowFactory() {
        return transactionFlowFactory;
    }

    /**
     * Reads a card with the entry modes the request enables, reports its data and ends the reader
     * transaction.
     */
    public void startCardRead(RuaCardReadRequest request) {
        final RoamRuaWrapperOperationListener listener = operationListener;

        if (getDeviceInformation() == null) {
            if (listener != null) listener.onCardReadFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        // The handler runs on the thread the reader answers on, after startCardReadTransaction has
        // returned.
        RuaOperation operation = new RuaOperation(new DeviceResponseHandler() {
            @Override
            public void onResponse(Map<Parameter, Object> parameters) {
                // The reader transaction is stopped on every response, success or failure, and
                // before the listener check, so it ends even when nobody listens.
                stopReaderTransaction();

                if (listener == null) return;
                // Only ResponseCode.Success gives card data; any other code is reported as a
                // failure through RuaErrorMapper using the response's ErrorCode.
                if (parameters.get(Parameter.ResponseCode) == ResponseCode.Success) {
                    RuaCardReadResponse response = new RuaCardReadResponse();
                    response.setCardData(new RuaCardDataConverter().toCardData(parameters));
                    listener.onCardReadDataAvailable(response);
                } else {
                    listener.onCardReadFailure(RuaErrorMapper.convertRuaErrorToWrapperError((ErrorCode) parameters.get(Parameter.ErrorCode)));
                }
            }

            @Override
            public void onProgress(ProgressMessage progressMessage, String additionalInfo) {
                // Progress messages are only logged; the listener hears nothing until the final
                // response.
                LOGGER.debug("card read progress: {}", progressMessage);
            }
        }, configuration, connectivityHelper);

        operation.startCardReadTransaction(request);
    }

    private void stopReaderTransaction() {
        // The stop runs as its own operation with a handler that only logs the result, so a failed
        // stop never reaches the operation listener.
        RuaOperation stop = new RuaOperation(new DeviceResponseHandler() {
            @Override
            public void onResponse(Map<Parameter, Object> parameters) {
                LOGGER.debug("card read stopped: {}", parameters.get(Parameter.ResponseCode));
            }

            @Override
            public void onProgress(ProgressMessage progressMessage, String additionalInfo) {
            }
        }, configuration, connectivityHelper);
        stop.stopCardReaderTransaction(new RuaCardReaderTransactionStopRequest());
    }

    /**
     * Replaces the reader's EMV public keys with the request's and records its date.
     */
    public void startEmvCapkUpdate(final RuaEmvCapkUpdateRequest request) {
        final RoamRuaWrapperOperationListener listener = operationListener;

        if (getDeviceInformation() == null) {
            if (listener != null) listener.onEmvCapkUpdateFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }
        // The connection is checked first, so a disconnected reader with a null request reports
        // DeviceNotConnected, not KeysNotProvided.
        if (request == null || request.getKeys() == null) {
            if (listener != null) listener.onEmvCapkUpdateFailure(RuaWrapperError.KeysUpdateError.KeysNotProvided);
            return;
        }

        // The keys and the request's date are handed to the configuration together, which stores
        // the date alongside the keys.
        configuration.updateKeysWithDate(request.getEmvCapkDate(), request.getKeys(), new RoamConfiguration.UpdateCallback() {
            @Override
            public void onSuccess() {
                if (listener == null) return;
                RuaEmvCapkUpdateResponse response = new RuaEmvCapkUpdateResponse();
                // The reported date is read back from the configuration after the update rather
                // than copied from the request, so it is the date actually stored.
                response.setUpdatedDate(configuration.retrieveKeyDate());
                listener.onEmvCapkUpdateCompleted(response);
            }

            @Override
            public void onFailure(RuaWrapperError error) {
                if (listener != null) listener.onEmvCapkUpdateFailure(error);
            }
        });
    }

    /**
     * Reports the connection state and, with a reader connected, its battery.
     */
    public void refreshStatus() {
        final RoamRuaWrapperOperationListener listener = operationListener;
        // Defaults for the no-reader case: charging state UNKNOWN and level UNSET; the battery
        // query below may replace the level.
        final DeviceStatusInformation status = new DeviceStatusInformation();
        status.setConnectionStatus(connectivityHelper.getCardReaderConnectionIndicator());
        status.setBatteryChargingState(RuaCardReaderBatteryChargingState.UNKNOWN);
        status.setBatteryLevel(RuaCardReaderBatteryLevel.UNSET);

        RuaDeviceInformation information = getDeviceInformation();
        // With no device information or a connection state other than CONNECTED, the defaults are
        // reported at once as a completed status, not as a failure, and the reader is not queried.
        if (information == null || status.getConnectionStatus() != RuaCardReaderConnectionIndicator.CONNECTED) {
            notifyStatus(listener, status);
            return;
        }

        // The battery query is asynchronous and uses the SDK's device manager together with the
        // information of the connected reader.
        RuaDeviceInformationFactory.getBatteryStatus(new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
            @Override
            public void ruaDeviceInformationRetrievalSucceeded(RuaDeviceInformation response) {
                String level = response.getBatteryLevel();
                if (level != null) {
                    // The level must be plain decimal digits; Long.parseLong throws
                    // NumberFormatException for anything else.
                    long percent = Long.parseLong(level);
                    status.setChargeLevel(percent);
                    // The raw percent goes into chargeLevel and its band into batteryLevel; for
                    // example "62" gives chargeLevel 62 and GOOD.
                    status.setBatteryLevel(batteryLevel(percent));
                } else {
                    // A missing level is reported as UNKNOWN, which differs from UNSET, the value
                    // used when the reader was never asked.
                    status.setBatteryLevel(RuaCardReaderBatteryLevel.UNKNOWN);
                }
                notifyStatus(listener, status);
            }

            @Override
            public void ruaDeviceInformationRetrievalFailed(RuaWrapperError error) {
                // A failed query reports only the error; the connection state gathered above is
                // not sent.
                if (listener != null) listener.onDeviceStatusFailure(error);
            }
        }, RuaDeviceManager.getInstance().getDeviceManager(), connectivityHelper, information);
    }

    /**
     * The reader reports its charge in percent.
     */
    static RuaCardReaderBatteryLevel batteryLevel(long percent) {
        // Bands are checked from the top, so each limit belongs to the higher band: 75 is FULL, 74
        // is GOOD, 40 is GOOD, 39 is LOW, 15 is LOW and 14 is CRITICAL. Anything over 100 is FULL,
        // and zero or negative values are CRITICAL.
        if (percent >= 75) return RuaCardReaderBatteryLevel.FULL;
        if (percent >= 40) return RuaCardReaderBatteryLevel.GOOD;
        if (percent >= 15) return RuaCardReaderBatteryLevel.LOW;
        return RuaCardReaderBatteryLevel.CRITICAL;
    }

    private static void notifyStatus(RoamRuaWrapperOperationListener listener, DeviceStatusInformation status) {
        // With no listener the status is dropped; nothing is stored for a later call.
        if (listener == null) return;
        RuaDeviceStatusResponse response = new RuaDeviceStatusResponse();
        response.setDeviceStatusInformation(status);
        listener.onDeviceStatusCompleted(response);
    }
}
