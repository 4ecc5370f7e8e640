/*
 * Drives a card reader through the static RBA_API SDK. The constructor loads the configuration
 * helper, applies a terminal configuration and initializes the SDK, and host requests become
 * ParamData lists sent through ConnectionRetryHelper. Device replies reach the
 * EventCallbackHandler2, whose first processor dispatches to RbaMessageHandler; it reads result
 * parameters from RBA_API and reports to the operation listener. Updates run as a state machine
 * over configurationState, connectionState, updateAttempts and the static deviceRebooting flag: a
 * reboot makes onDeviceDisconnect schedule reconnects, and onDeviceConnected reads the state to
 * reboot again, apply the bundle or report the outcome. Listeners are plain fields and should be
 * set before the calls that report through them.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.commandline.DownloadFileCommandLineOperation;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.DeviceStatusInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;
import com.fenterio.terminal.ingenico.models.ConnectionState;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.keys.ConnectionRetryHelper;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.CardReadListener;
import com.fenterio.terminal.ingenico.operation.callback.MacCalculationListener;
import com.fenterio.terminal.ingenico.operation.callback.MacSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.callback.MacVerificationListener;
import com.fenterio.terminal.ingenico.operation.callback.PinSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.callback.SessionKeysLoadListener;
import com.fenterio.terminal.ingenico.transaction.IngenicoTransactionFlowFactory;
import com.fenterio.terminal.ingenico.util.CardStatusHolder;
import com.fenterio.terminal.ingenico.util.ConfigurationBundleManifest;
import com.fenterio.terminal.ingenico.util.FileUtil;
import com.fenterio.terminal.ingenico.util.MoneyLocaleUtil;
import com.fenterio.terminal.ingenico.util.XmlTagUtil;
import com.alnolix.rba_sdk.Comm_Timeout;
import com.alnolix.rba_sdk.DisconnectedHandlerInterface;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.LogTraceInterface;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import nornelin.hardware.Connections;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IngenicoRbaWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(IngenicoRbaWrapper.class);

    /**
     * Chosen transport for connect, reboot handling, reconnect scheduling and the IP checks.
     * scheduleReconnectAfterUpdate, checkIpConnection and the Android branch of
     * disconnectAndConnectPinPad dereference it, so setConnectivitySettings has to run before
     * them.
     */
    private ConnectivitySettings connectivitySettings;
    /**
     * Built in setMessageCallback with a CommandDispatcher as its first processor. On a plain
     * disconnect, onDeviceDisconnect drops every processor after that first one, so processors
     * added later by other code holding this handler last for one connection.
     */
    private EventCallbackHandler2 messageCallback;
    private IngenicoRbaWrapperConnectionListener connectionListener;
    private IngenicoRbaWrapperOperationListener operationListener;
    private IngenicoRbaWrapperUpdateListener updateListener;
    private final IngenicoRequestBuilder authorizationRequestFactory = new IngenicoRequestBuilder();
    private final IngenicoDeviceInformationFactory deviceInformationFactory = new IngenicoDeviceInformationFactory();
    /**
     * Kept across re-initialization. connect shuts the SDK down and initializes it again, and it
     * then registers these same connected and disconnected handlers instead of new ones.
     */
    private ConnectedCallbackListener connectedCallback = null;
    private DisconnectedHandlerInterface disconnectedHandler = null;
    /**
     * Moves between DISCONNECTED, CONNECTED and DISCONNECTED_UPDATING in this class.
     * onDeviceDisconnect sets DISCONNECTED_UPDATING during an update reboot, and that value sends
     * onDeviceConnected into its update branch instead of the plain connect branch.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * Update progress: isUpToDate sets UP_TO_DATE or OUT_OF_DATE, updateFirmware sets UPDATE_LONG,
     * updateFenterioBundle sets UPDATE_SHORT and startKeysUpdate sets UPDATE_KEY.
     * onDeviceDisconnect and onDeviceConnected read it to decide whether a drop is an update
     * reboot and what to do on reconnect; failure paths set UNKNOWN.
     */
    private ConfigurationState configurationState = ConfigurationState.UNKNOWN;
    /**
     * Built when the EMVCONTACT.XML write succeeds and held across the reboot. The UPDATE_KEY
     * branch of onDeviceConnected hands it to onKeysUpdateCompleted and then clears it.
     */
    private IngenicoKeysUpdateResponse keysUpdateResponse;
    private IngenicoConfigurationHelper configurationHelper;
    private String comPort;
    private String bluetoothName;

    /**
     * Chosen by isUpToDate, with FIRMWARE ahead of FENTERIO, and read by doDeviceUpdate; a null
     * value makes doDeviceUpdate report failure.
     */
    private UpdateType updateType;
    /**
     * Update reboots are counted by onDeviceDisconnect and reset to zero by updateFenterioBundle.
     */
    private int updateAttempts = 0;

    /**
     * Ticks of the post-update reconnect task; it is reset to zero when the task is scheduled and
     * again when the task gives up.
     */
    private int reconnectAttempts;

    private final AtomicInteger stopConnectingCount = new AtomicInteger(0);

    private final ConnectionPoller connectionPoller = new ConnectionPoller(this);

    /**
     * Set by currentLanguageNotNeededAnymore while a card is inserted. RbaMessageHandler clears it
     * and resets the language when the card status turns REMOVED.
     */
    private boolean languageResetPending = false;

    /**
     * Tick limit for the reconnect task. With a start delay of d seconds and a 20 second period,
     * the 40th tick comes at about d + 780 seconds and reports failure instead of connecting, so
     * at most 39 connect attempts are made.
     */
    private static final int MAX_UPDATE_POLL_ATTEMPTS = 40;
    private static final int DEFAULT_DELAY_SECONDS = 30;
    private static final int DEFAULT_TIMEOUT_SECONDS = 60;
    /**
     * Handed to the SDK as connectTimeOut by configureCommTimeouts each time the connection
     * callbacks are registered.
     */
    private final static int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int RETRY_LIMIT = 5;
    /**
     * Used together by checkConnectedWithRetry: up to 3 connection checks, each given 500 ms,
     * before it reports not connected.
     */
    private static final int CONNECT_RETRY_COUNT = 3;
    private static final int CONNECTED_CHECK_TIMEOUT_MS = 500;
    private static final String VENDORS = "vendors";
    /**
     * These flags are static, so they are shared by every wrapper instance in the process.
     * deviceRebooting is raised before a reboot, read by onDeviceDisconnect to tell an update
     * reboot from a plain drop, and cleared in onDeviceConnected.
     */
    private static boolean deviceRebooting;
    private static boolean firmwareUpgradeInProgress;

    private static boolean platformAndroid;

    /**
     * Starts with no permits. discoverDevice drains it, sends the discover message and waits;
     * RbaMessageHandler releases one permit when a DiscoverDevicesResponse arrives.
     */
    private final Semaphore responseSemaphore = new Semaphore(0);

    private Connections connections = null;
    /**
     * Volatile, so a write on one thread is visible to threads that read it later. It gates the
     * outside connect and disconnect notifications and the ready-mode command sent on connect.
     */
    private volatile boolean connectionNotificationsEnabled;

    /**
     * Order matters: the configuration helper must be loaded first because
     * setTerminalConfiguration stores into it, and the SDK is initialized last, without a prior
     * Shutdown. Each constructor call overwrites the static platformAndroid flag; on Android it
     * makes initializeRbaSdk load gnustl_shared before RBA_API.Initialize. An initialization
     * failure surfaces as IngenicoRbaInitalizationException.
     */
    public IngenicoRbaWrapper(Connections connections, boolean isAndroidPlatform, IngenicoTerminalConfiguration terminalConfiguration) throws IngenicoRbaInitalizationException {
        this.connections = connections;
        platformAndroid = isAndroidPlatform;
        connectionNotificationsEnabled = true;

        loadConfigurationHelper();
        applyTerminalConfiguration(terminalConfiguration);
        initializeSdk(false);
    }

    /**
     * Manual harness: builds a wrapper with no Connections and an English, US, USD configuration.
     * It connects over USB CDC, forces a FENTERIO update, and then sleeps so the asynchronous SDK
     * callbacks have time to log.
     */
    public static void main(String [] args) throws IngenicoRbaInitalizationException, InterruptedException {
        IngenicoTerminalConfiguration ingenicoTerminalConfiguration = new IngenicoTerminalConfiguration(ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH, ECLCountryCode.US, ECLCurrencyCode.USD);
        final IngenicoRbaWrapper wrapper = new IngenicoRbaWrapper(null, false, ingenicoTerminalConfiguration);

        // The first argument is matched in lower case and the second is its value. For example,
        // "-comport 5" stores COM5 and "-downloadfile x" runs a standalone download. A flag with
        // no following value makes args[1] throw ArrayIndexOutOfBoundsException.
        if (args != null && args.length > 0) {
            String arg = args[0].toLowerCase();
            switch (arg) {
                case "-comport":
                    wrapper.setComPort("COM" + args[1]);
                    break;
                case "-downloadfile":
                    downloadFile(args[1]);
                    break;
                default:
                    System.out.println("Usage: java -jar <wrapper jar> -downloadfile <filename> -comport <comport>");
                    break;
            }
        }
        wrapper.setWrapperConnectionListener(new IngenicoRbaWrapperConnectionListener() {

            @Override
            public void onDeviceConnect(IngenicoDeviceInformation deviceInfo, ConnectivitySettings connectivitySettings) {
                LOG.info("Device Connected");
                // Soft-resets the reader as soon as it reports connected.
                wrapper.resetDeviceState();
            }

            @Override
            public void onDeviceConnectFailure(IngenicoRbaWrapperError error) {
                LOG.info("Device Connect failure :: " + error.getCode());
            }

            @Override
            public void onDeviceDisconnect() {
                LOG.info("Device Disconnected");
            }

            @Override
            public void onDeviceDisconnectForUpdate() {
                LOG.info("Device Disconnected for update");
            }

            @Override
            public void uponConnectingDevice(ECLConnectionMethod method) {

            }

        });

        wrapper.setWrapperUpdateListener(new IngenicoRbaWrapperUpdateListener() {

            @Override
            public void onDeviceUpdateStarting(UpdateType updateType) {
            }

            @Override
            public void onDeviceUpdateFailure(IngenicoRbaWrapperError error) {
            }

            @Override
            public void onDeviceUpdateSuccess() {
            }

            @Override
            public void onDeviceRebootAfterFenterioUpdate() {
            }

            @Override
            public void onDeviceRebootAfterEMVKeyUpdate() {
            }

            @Override
            public void onDeviceRebootAfterFirmwareUpdate() {
            }

        });

        wrapper.setConnectivitySettings(new UsbCdcConnectivitySettings(false, "COM22"));
        wrapper.connect();
        Thread.sleep(2000);

        IngenicoCardReadRequest request = new IngenicoCardReadRequest();
        request.enableMsdProximity(true);
        request.enableSwipe(true);

        request.enableChipProximity(true);
        request.enableChipContact(true);

        // Sets updateType directly without calling isUpToDate, so doDeviceUpdate goes straight to
        // updateFenterioBundle.
        wrapper.updateType = UpdateType.FENTERIO;
        wrapper.doDeviceUpdate();

        Thread.sleep(60*1000);
    }

    private static void downloadFile(String filePath) throws IngenicoRbaInitalizationException {
        DownloadFileCommandLineOperation fileDownload = new DownloadFileCommandLineOperation(filePath);
        fileDownload.download();
    }

    /**
     * Static and shared. updateFirmware sets it, both firmware write failure callbacks and the
     * firmware success callback clear it, isUpToDate skips the firmware version check while it is
     * set, and updateFenterioBundle passes it to applyBaselineBundle.
     */
    public static boolean isFirmwareUpgradeInProgress() {
        return firmwareUpgradeInProgress;
    }

    public static void setFirmwareUpgradeInProgress(boolean firmwareUpgradeInProgress) {
        IngenicoRbaWrapper.firmwareUpgradeInProgress = firmwareUpgradeInProgress;
    }

    public void setWrapperOperationListener(IngenicoRbaWrapperOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setWrapperConnectionListener(IngenicoRbaWrapperConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setWrapperUpdateListener(IngenicoRbaWrapperUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Stores the configuration as the server copy. It sends a default-language command only when
     * the shared connection manager reports a connection and the language differs, and it keeps
     * the language the device returns. For example, ENGLISH against ENGLISH sends nothing, while a
     * different code sends setDefaultLanguage with the new configuration's country. A null
     * configuration compares against UNSET and uses the current country.
     */
    public void setTerminalConfiguration(IngenicoTerminalConfiguration configuration) {
        configurationHelper.setTerminalConfigurationFromServer(configuration);
        IngenicoTerminalConfiguration currentConfiguration = configurationHelper.getTerminalConfiguration();
        ECLLanguageCode newLanguage = ECLLanguageCode.UNSET;
        if (configuration != null) {
            newLanguage = configuration.getDefaultLanguageCode();
        }
        if (IngenicoConnectionManager.INSTANCE.isConnected() && 
                currentConfiguration.getDefaultLanguageCode() != newLanguage) {
            currentConfiguration.setDefaultLanguageCode(
                    IngenicoVariableCommands.setDefaultLanguage(this, newLanguage,
                            configuration != null ? configuration.getCountryCode() : currentConfiguration.getCountryCode()));
        }
    }

    public ConnectivitySettings getCurrentConnectivitySettings() {
        return connectivitySettings;
    }

    public void setConnectivitySettings(ConnectivitySettings connectivitySettings) {
        this.connectivitySettings = connectivitySettings;
    }

    /**
     * Synchronized with disconnect, isUpToDate and the device information calls on the same
     * wrapper. If the SDK reports no connection status, it is shut down and initialized again
     * first; a failure there reports RESULT_ERROR_NOT_INITIALIZED and returns false without trying
     * the link. onDeviceConnected is driven by the connected callback, not by this return value.
     */
    public synchronized boolean connect() {
        if (!isRbaConnected()) {
            try {
                initializeSdk(true);
            } catch (IngenicoRbaInitalizationException e) {
                final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_ERROR_NOT_INITIALIZED);
                connectionListener.onDeviceConnectFailure(error);
                return false;
            }
        }

        final ERROR_ID errorID = IngenicoConnectionManager.INSTANCE.connect(connectivitySettings, connections, configurationHelper);

        if (errorID != ERROR_ID.RESULT_SUCCESS) {
            final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorID);
            connectionListener.onDeviceConnectFailure(error);
        }

        return errorID == ERROR_ID.RESULT_SUCCESS;
    }

    /**
     * Forwards the given reason to the shared ConnectionPoller, the same call onDeviceConnected
     * makes with DDC_DEVICE_CONNECTED.
     */
    public void stopConnectionPoller(ConnectionPoller.ChangeDetectDeviceNetworkConnectivityReason reason) {
        if (this.connectionPoller != null) {
            this.connectionPoller.onConnectivityChange(reason);
        }
    }

    /**
     * Sends M58 with request action "0" and blocks up to timeoutMs for the reply. It returns true
     * once the reply signals, and false on a send failure, timeout or interruption. The reported
     * IP address is only logged, and failing to read it does not change the result.
     */
    public boolean discoverDevice(int timeoutMs) {
        // Drops any permit left by an earlier discover reply, so this wait ends only on a new one.
        responseSemaphore.drainPermits();

        ArrayList<ParamData> m58Params = new ArrayList<>();
        ParamData m58p58_req = new ParamData(PARAMETER_ID.P58_REQ_ACTION, "0", ParamOperationType.SET);

        m58Params.add(m58p58_req);
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M58_DISCOVER_DEVICES, m58Params, null);
        if (errorId != ERROR_ID.RESULT_SUCCESS) {
            LOG.info("Discover device failed to send M58 message to device");
            return false;
        }

        boolean signaled;

        try {
            // A timeout of zero or less checks for a permit once without waiting.
            signaled = responseSemaphore.tryAcquire(1, timeoutMs, TimeUnit.MILLISECONDS);
            if (signaled) {
                try {
                    String ipAddress = RBA_API.GetParam(PARAMETER_ID.P58_RES_IP_ADDRESS);
                    LOG.info("Discover device IP ADDRESS: " + ipAddress);
                } catch (Exception e) {
                    LOG.info("After getting M58 response, failed to read IP address");
                }
            }

            return signaled;
        } catch (InterruptedException e1) {
            return false;
        }
    }

    public void stopConnecting() {
        this.stopConnectingCount.incrementAndGet();
    }

    public synchronized void disconnect() {
        disconnect(true);
    }

    /**
     * With putReady true, the reader first gets the ready-to-start command; rebootDevice and the
     * firmware success path pass false. On RESULT_SUCCESS this method calls onDeviceDisconnect
     * itself, while a failed disconnect leaves the wrapper state untouched.
     */
    public synchronized void disconnect(boolean putReady) {
        if (putReady)
            IngenicoOperation.putCardReaderInReadyToStartMode(this);

        final ERROR_ID errorID = IngenicoConnectionManager.INSTANCE.disconnect(this, connectivitySettings);
        final String message = "disconnect() :: errorId == " + errorID;
        if (errorID == ERROR_ID.RESULT_SUCCESS) {
            this.onDeviceDisconnect();
        }
    }

    public boolean isDeviceConnected() {
        return IngenicoConnectionManager.INSTANCE.isConnected();
    }

    /**
     * Passes true for shouldCheckIfConnected, so it always asks the device information factory and
     * replaces the copy in IngenicoDeviceInfoHolder. The flag given here is forwarded only as
     * shouldCheckIfExists.
     */
    public synchronized IngenicoDeviceInformation getDeviceInformation(boolean shouldCheckIfExists) {
        return loadDeviceInformation(true, shouldCheckIfExists);
    }

    /**
     * onDeviceConnected uses the cached branch to read the information saved before an update
     * reboot. onDeviceDisconnect clears that cache on a plain disconnect but keeps it during an
     * update.
     */
    private synchronized IngenicoDeviceInformation loadDeviceInformation(boolean shouldCheckIfConnected, boolean shouldCheckIfExists) {
        IngenicoDeviceInformation deviceInformation;
        if (shouldCheckIfConnected) {
            // Retrieve device information
            deviceInformation = deviceInformationFactory.getDeviceInformation(this, shouldCheckIfExists);

            // Save current device status
            IngenicoDeviceInfoHolder.getInstance().setDeviceInformation(deviceInformation);
        } else {
            // Return saved device status
            deviceInformation = IngenicoDeviceInfoHolder.getInstance().getDeviceInformation();
        }
        return deviceInformation;
    }

    public IngenicoTerminalConfiguration getTerminalConfiguration() {
        return configurationHelper.getTerminalConfiguration();
    }

    /**
     * Creates a new factory on each call. Each factory shares this wrapper's message callback and
     * connection poller rather than creating its own.
     */
    public IngenicoTransactionFlowFactory getTransactionFlowFactory() {
        return new IngenicoTransactionFlowFactory(this.messageCallback, this.connectionPoller);
    }

    /**
     * Sends M14 with the type's id; the result is not reported to any listener.
     */
    public void setTransactionType(IngenicoTransactionType transactionType) {
        final ArrayList<ParamData> paramList = new ArrayList<>();
        paramList.add(new ParamData(PARAMETER_ID.P14_REQ_TXN_TYPE, transactionType.getId(), ParamOperationType.SET));
        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M14_SET_TXN_TYPE, paramList, null);
    }

    /**
     * For network settings, the wrapper also disconnects itself without the ready-mode command.
     * That disconnect runs onDeviceDisconnect with deviceRebooting already set by sendReboot, so
     * during an update it is handled as an update reboot.
     */
    public void rebootDevice() {
        this.sendReboot();
        if (connectivitySettings instanceof InetConnectivitySettings) {
            disconnect(false);
        }
    }

    /**
     * Sends M15 with reset type "6". On success it follows with M30, whose result is not checked,
     * and reports success; failure is reported only when an operation listener is set.
     * startKeysUpdate calls this after the failures it reports.
     */
    public void resetDeviceState() {
        ArrayList<ParamData> params = new ArrayList<>();
        params.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, "6", ParamOperationType.SET));
        ERROR_ID sendResult = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M15_SOFT_RESET, params, null);
        if (sendResult == ERROR_ID.RESULT_SUCCESS) {
            ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M30_ADVERTISING, null, null);
            if (this.operationListener != null) {
                this.operationListener.onResetDeviceStateSuccess();
            }
        } else if (this.operationListener != null) {
            final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(sendResult);
            this.operationListener.onResetDeviceStateFailure(error);
        }
    }

    /**
     * Shows FENTERIO_AMTV.K3Z with the prompt on PROMPTLINE1 and the formatted amount on
     * PROMPTLINE2; the answer arrives later through handleAmountVerification. A null or zero
     * amount, or a null type, returns without any callback.
     */
    public void startAmountVerification(IngenicoAmountVerificationRequest amountVerificationRequest) {
        ECLMoney amount = amountVerificationRequest.getFinalAmount();
        IngenicoTransactionType transactionType = amountVerificationRequest.getTransactionType();
        if (amount == null || amount.getAmount() == 0 || transactionType == null)
            return;

        String promptIndex;
        // Maps the transaction type to the prompt shown on the first line; types without a case
        // get the same prompt as SALE.
        switch (transactionType) {
            case RETURN:
                promptIndex = "392";
                break;
            case VOID:
                promptIndex = "391";
                break;
            case SALE:
                promptIndex = "390";
                break;
            case VOID_RETURN:
                promptIndex = "393";
                break;
            default:
                promptIndex = "390";
                break;
        }

        ArrayList<ParamData> paramList = new ArrayList<>();
        ParamData formParam = new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, "FENTERIO_AMTV.K3Z", ParamOperationType.SET);
        paramList.add(formParam);
        ParamData textElementParam = new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE1", ParamOperationType.SET);
        paramList.add(textElementParam);
        ParamData promptIdx = new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, promptIndex, ParamOperationType.SET);
        paramList.add(promptIdx);

        String amountString = MoneyLocaleUtil.formatMoney(amount);
        // The second element and its text use ADD, where the first pair used SET, and both pairs
        // go out in one M24 message. For PROMPTLINE2, the prompt parameter carries the formatted
        // amount text rather than a prompt index.
        ParamData textElementParam2 = new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE2", ParamOperationType.ADD);
        paramList.add(textElementParam2);
        ParamData promptIdx2 = new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, amountString, ParamOperationType.ADD);
        paramList.add(promptIdx2);
        // Only a send failure is reported here; the customer's answer arrives later as a
        // FormEntryResponse, which handleAmountVerification handles.
        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M24_FORM_ENTRY, paramList, null);

        final String message = "[INGENICO] startConfirmAmount :: " + error;
        if (error != ERROR_ID.RESULT_SUCCESS
                && this.operationListener != null) {
            final IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
            this.operationListener.onAmountVerificationFailure(wrapperError);
        }
    }

    public void processTransactionIssuerAuthorizationResponse(IngenicoAuthorizationResponse authorizationResponse) {
        this.sendAuthorizationResponse(authorizationResponse);
    }

    /**
     * Delegates to a new IngenicoOperation whose listener forwards only errors; card data comes
     * back through RbaMessageHandler's IngenicoCardReadResult visit. A null request reports
     * GeneralError without touching the device.
     */
    public void startCardRead(IngenicoCardReadRequest cardReadRequest) {
        if (cardReadRequest != null) {
            IngenicoOperation operation = new IngenicoOperation(this);
            CardReadListener listener = new CardReadListener() {

                @Override
                public void onError(IngenicoRbaWrapperError error) {
                    if (IngenicoRbaWrapper.this.operationListener != null) {
                        IngenicoRbaWrapper.this.operationListener.onCardReadFailure(error);
                    }
                }

                @Override
                public void onCardReadStarted() {

                }

            };
            operation.setCardReadListener(listener);
            operation.startCardRead(cardReadRequest);
        } else {
            if (operationListener != null) {
                operationListener.onCardReadFailure(IngenicoRbaWrapperError.GeneralError.GeneralError);
            }
        }
    }

    /**
     * Sends M20 with prompt "165" and form SIGN.K3Z. Only send failures are reported here;
     * handleSignatureCapture fetches the signature once the SignatureResponse arrives.
     */
    public void startSignatureCapture() {
        ArrayList<ParamData> paramList = new ArrayList<>();
        ParamData promptParam = new ParamData(PARAMETER_ID.P20_REQ_PROMPT_INDEX, "165", ParamOperationType.SET);
        paramList.add(promptParam);
        ParamData fileParam = new ParamData(PARAMETER_ID.P20_REQ_FORM_NAME, "SIGN.K3Z", ParamOperationType.SET);
        paramList.add(fileParam);
        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M20_SIGNATURE, paramList, null);

        if (error != ERROR_ID.RESULT_SUCCESS
                && this.operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
            this.operationListener.onSignatureCaptureFailure(wrapperError);
        }
    }

    /**
     * Before anything is sent, rejects a null request, or an account number that is null or blank
     * after trimming, with AccountNumberNotProvided. The key type and encryption configuration go
     * out as "*" and the prompt as "14"; handlePinEntryForWrapper reads the entered PIN later.
     */
    public void startPinEntry(IngenicoPinEntryRequest pinEntryRequest) {
        if (pinEntryRequest == null || pinEntryRequest.getAccountNumber() == null || pinEntryRequest.getAccountNumber().trim().isEmpty()) {
            if (operationListener != null) {
                operationListener.onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided);
            }
            return;
        }

        ArrayList<ParamData> paramList = new ArrayList<>();
        ParamData accountParam = new ParamData(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM, pinEntryRequest.getAccountNumber(), ParamOperationType.SET);
        paramList.add(accountParam);

        ParamData pinParam1 = new ParamData(PARAMETER_ID.P31_REQ_SET_KEY_TYPE, "*", ParamOperationType.SET);
        paramList.add(pinParam1);

        ParamData pinParam2 = new ParamData(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION, "*", ParamOperationType.SET);
        paramList.add(pinParam2);

        ParamData pinParam3 = new ParamData(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14", ParamOperationType.SET);
        paramList.add(pinParam3);

        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M31_PIN_ENTRY, paramList, null);

        if (error != ERROR_ID.RESULT_SUCCESS
                && this.operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
            this.operationListener.onPinEntryFailure(wrapperError);
        }
    }

    /**
     * Queries the device through getDeviceInformation and returns null when no information comes
     * back; startKeysUpdate treats that null as a failure.
     */
    public String getDeviceModel() {
        String model = null;
        IngenicoDeviceInformation deviceInformation = getDeviceInformation(true);
        if (deviceInformation != null) {
            model = deviceInformation.getDeviceModel();
        }
        return model;
    }

    /**
     * Rebuilds EMVCONTACT.XML from the bundle copy for the current model and country. The root key
     * node is found or created, emptied, filled with one node per usable key, serialized, and
     * written to the device through the configuration helper. On a successful write, the key date
     * is stored, the update listener hears about the reboot and the device reboots; the UPDATE_KEY
     * branch of onDeviceConnected then reports completion. A null request or an empty key list
     * reports KeysNotProvided.
     */
    public void startKeysUpdate(final IngenicoKeysUpdateRequest keysUpdateRequest) {
        if (keysUpdateRequest == null || keysUpdateRequest.getKeys().isEmpty()) {
            LOG.error("keys not provided");
            if (operationListener != null) {
                configurationState = ConfigurationState.UNKNOWN;
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.KeysNotProvided);
            }
            this.resetDeviceState();
            return;
        }

        // Set before the reboot so that onDeviceDisconnect handles the coming drop as an update
        // reboot and keeps the outside disconnect notification back.
        configurationState = ConfigurationState.UPDATE_KEY;
        IngenicoShowPredefinedMessageRequest spmRequest = new IngenicoShowPredefinedMessageRequest();
        spmRequest.setPredefinedMessageType(IngenicoPredefinedMessageType.DEVICE_UPDATING);
        IngenicoOperation.showPredefinedMessage(this, spmRequest, operationListener);

        // The model string is not used further; only its absence matters.
        String details = getDeviceModel();
        if (details == null) {
            if (operationListener != null) {
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);

                configurationState = ConfigurationState.UNKNOWN;
            }
            this.resetDeviceState();
            return;
        }

        ByteArrayInputStream xmlStream = null;
        try {
            // The template is looked up by the helper's card reader model, which isUpToDate sets,
            // and by the terminal country code.
            InputStream inputStream = IngenicoConfigurationHelper.openBundleFileStream(configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), "EMVCONTACT.XML");
            if (inputStream == null) {
                LOG.error("Couldn't access {}", "EMVCONTACT.XML");
                if (operationListener != null) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);

                    configurationState = ConfigurationState.UNKNOWN;
                }
                this.resetDeviceState();
                return;
            }

            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document doc;
            try {
                doc = dBuilder.parse(inputStream);
                if (doc == null) {
                    LOG.error("Couldn't parse {} into an XML document", "EMVCONTACT.XML");
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);

                        configurationState = ConfigurationState.UNKNOWN;
                    }
                    this.resetDeviceState();
                    return;
                }
            } catch (Exception e) {
                LOG.error("Couldn't parse: {} because: {}", "EMVCONTACT.XML", e);
                if (operationListener != null) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);

                    configurationState = ConfigurationState.UNKNOWN;
                }
                this.resetDeviceState();
                return;
            }

            // Existing key entries are removed, so the written file holds only the keys in this
            // request.
            Element publicKeyElement = XmlTagUtil.findOrCreateRootNode(doc, true);
            XmlTagUtil.removeChildNodes(publicKeyElement);
            // Indices are taken after the increment, so the first accepted key gets 0x1101 and the
            // second 0x1102; skipped keys use no index.
            int keyIndex = 0x1100;
            for (IngenicoPublicKeyData ingenicoPublicKeyData : keysUpdateRequest.getKeys()) {
                // A key with no RID or no CA public key index is left out. The failure is reported
                // and the device reset for that key, but the loop goes on and the remaining keys
                // are still written.
                if (ingenicoPublicKeyData.getrId() == null) {
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);

                        configurationState = ConfigurationState.UNKNOWN;
                    }
                    this.resetDeviceState();
                    continue;
                }

                if (ingenicoPublicKeyData.getcAPublicKeyIndex() == null) {
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);

                        configurationState = ConfigurationState.UNKNOWN;
                    }
                    this.resetDeviceState();
                    continue;
                }

                keyIndex++;
                Element publicKeyElementInner = XmlTagUtil.buildPublicKeyNode(doc, "0x" + Integer.toHexString(keyIndex), ingenicoPublicKeyData);
                publicKeyElement.appendChild(publicKeyElementInner);
            }

            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(arrayOutputStream);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            // The indent-amount key is the JDK transformer's extension property; together with
            // INDENT it gives four-space nesting.
            transformer.transform(source, result);

            // The whole serialized document is held in memory and wrapped as a stream for the
            // helper.
            xmlStream = new ByteArrayInputStream(arrayOutputStream.toByteArray());

            IngenicoRbaWrapper wrapper = this;
            IngenicoFileWriteListener callback = new IngenicoFileWriteListener() {
                @Override
                public void finishedWithError(IngenicoFileWriteResult writeResult) {
                    if (IngenicoRbaWrapper.this.operationListener != null) {
                        IngenicoRbaWrapper.this.operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);

                        IngenicoRbaWrapper.this.configurationState = ConfigurationState.UNKNOWN;
                    }

                    IngenicoRbaWrapper.this.resetDeviceState();
                }

                @Override
                public void finishedSuccessfully() {
                    //notify listener after reboot
                    keysUpdateResponse = new IngenicoKeysUpdateResponse();
                    keysUpdateResponse.setUpdatedDate(keysUpdateRequest.getEmvKeyDate());
                    // The key date is handed to the helper before the reboot, while completion is
                    // reported only after the reconnect.
                    configurationHelper.setEmvKeyDate(wrapper, keysUpdateRequest.getEmvKeyDate(), true);
                    if (updateListener != null) {
                        LOG.info("notify listener device will be rebooted");
                        updateListener.onDeviceRebootAfterEMVKeyUpdate();
                    }
                    // rebootDevice raises deviceRebooting, and with configurationState at
                    // UPDATE_KEY the resulting drop is handled as an update reboot.
                    IngenicoRbaWrapper.this.rebootDevice();
                }

                @Override
                public void onStatusUpdate(IngenicoFileWriteStatus status) {
                }
            };

            // The finally block closes xmlStream as soon as this call returns, so the helper has
            // to read it before returning.
            configurationHelper.downloadInputStream("EMVCONTACT.XML", xmlStream, callback);

        } catch (Exception e) {
            // Covers DocumentBuilder and Transformer setup or output errors as well as exceptions
            // thrown by the download call.
            configurationState = ConfigurationState.UNKNOWN;
            if (operationListener != null) {
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                this.resetDeviceState();
            }
        } finally {
            FileUtil.closeInputStream(xmlStream);
        }
    }

    /**
     * Builds a status snapshot from the SDK connection status plus freshly queried device
     * information, and hands it to onDeviceStatusCompleted, which expects an operation listener to
     * be set. Fields start as UNSET; battery fields are filled only when connected and the
     * reported level is not "N/A".
     */
    public void refreshStatus() {
        IngenicoDeviceStatusResponse deviceStatusResponse = new IngenicoDeviceStatusResponse();
        DeviceStatusInformation statusInformation = new DeviceStatusInformation();
        statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.UNSET);
        statusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.UNSET);
        statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.UNSET);

        IngenicoDeviceInformation deviceInformation = getDeviceInformation(false);

        RBA_API.ConnectionStatus connectionStatus = RBA_API.GetConnectionStatus();
        if (connectionStatus == RBA_API.ConnectionStatus.DISCONNECTED) {
            statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.DISCONNECTED);
        } else if (connectionStatus == RBA_API.ConnectionStatus.CONNECTED) {
            statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.CONNECTED);
            // The level must parse as a long. The bands are tested from FULL down, so a level that
            // meets FULL's threshold never reaches the GOOD test, and a level under LOW's
            // threshold becomes CRITICAL.
            if (deviceInformation != null && !deviceInformation.getBatteryLevel().equals("N/A")) {
                final long batteryLevel = Long.parseLong(deviceInformation.getBatteryLevel());

                statusInformation.setChargeLevel(batteryLevel);
                if (batteryLevel >= IngenicoCardReaderBatteryLevel.FULL.getBatteryLevel()) {
                    statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.FULL);
                } else if (batteryLevel >= IngenicoCardReaderBatteryLevel.GOOD.getBatteryLevel()) {
                    statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.GOOD);
                } else if (batteryLevel >= IngenicoCardReaderBatteryLevel.LOW.getBatteryLevel()) {
                    statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.LOW);
                } else {
                    statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.CRITICAL);
                }

                String batteryStatus = deviceInformation.getBatteryChargingState();
                // A charging state that matches neither id leaves the field UNSET.
                if (batteryStatus.compareTo(IngenicoCardReaderBatteryChargingState.CHARGING.getId()) == 0) {
                    statusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.CHARGING);
                } else if (batteryStatus.compareTo(IngenicoCardReaderBatteryChargingState.DISCHARGING.getId()) == 0) {
                    statusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.DISCHARGING);
                }
            }
        } else {
            // A status other than DISCONNECTED or CONNECTED, including null, is shown as
            // CONNECTING.
            statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.CONNECTING);
        }

        deviceStatusResponse.setDeviceStatusInformation(statusInformation);

        operationListener.onDeviceStatusCompleted(deviceStatusResponse);
    }

    public void showPredefinedMessage(IngenicoShowPredefinedMessageRequest messageRequest) {
        IngenicoOperation.showPredefinedMessage(this, messageRequest, operationListener);

    }

    private void applyTerminalConfiguration(IngenicoTerminalConfiguration terminalConfiguration) {
        if (terminalConfiguration != null) {
            setTerminalConfiguration(terminalConfiguration);
        }
    }

    /**
     * Shutdown runs only when re-initializing. Initialize, the message callback, the log callback
     * and the connection callbacks with timeouts then follow in that order. A failure in either of
     * the first two steps throws before the rest are set.
     */
    private void initializeSdk(boolean reinitializing) throws IngenicoRbaInitalizationException {
        if (reinitializing) {
            RBA_API.Shutdown();
        }

        initializeRbaSdk();
        setMessageCallback(reinitializing);
        setLogCallback();
        setConnectionCallbacks(reinitializing);
    }

    /**
     * A null connection status is taken as an uninitialized SDK, which makes connect initialize it
     * again.
     */
    private boolean isRbaConnected() {
        return RBA_API.GetConnectionStatus() != null;
    }

    private void loadConfigurationHelper() {
        configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
    }

    private void initializeRbaSdk() throws IngenicoRbaInitalizationException {
        if (platformAndroid) {
            System.loadLibrary("gnustl_shared");
        }

        if (RBA_API.Initialize() != ERROR_ID.RESULT_SUCCESS) {
            throw new IngenicoRbaInitalizationException();
        }
    }

    /**
     * On first initialization a new handler is always built. On re-initialization the existing
     * one, with its processors, is kept and only registered again with the SDK.
     */
    private void setMessageCallback(boolean reinitializing) throws IngenicoRbaInitalizationException {
        if (!reinitializing || messageCallback == null) {
            messageCallback = new EventCallbackHandler2();
            CommandDispatcher commandDispatcher = new CommandDispatcher(new RbaMessageHandler(this));
            messageCallback.addProcessor(commandDispatcher);
        }

        final ERROR_ID error = RBA_API.SetMessageCallBack(messageCallback);
        if (error != ERROR_ID.RESULT_SUCCESS) {
            throw new IngenicoRbaInitalizationException();
        }
    }

    /**
     * Handlers are created once and registered again after each re-initialization. They route the
     * SDK's connected and disconnected notifications to onDeviceConnected and onDeviceDisconnect.
     */
    private void setConnectionCallbacks(boolean reinitializing) {
        if (!reinitializing || connectedCallback == null) {
            connectedCallback = new ConnectedCallbackListener() {
                @Override
                public void ConnectedCallBack() {
                    IngenicoRbaWrapper.this.onDeviceConnected();
                }
            };
        }
        RBA_API.SetNotifyRbaConnected(connectedCallback);

        if (!reinitializing || disconnectedHandler == null) {
            disconnectedHandler = new DisconnectedHandlerInterface() {
                @Override
                public void DisconnectedCallBack() {
                    IngenicoRbaWrapper.this.onDeviceDisconnect();
                }
            };
        }
        RBA_API.SetNotifyRbaDisconnected(disconnectedHandler);

        configureCommTimeouts();
    }

    private void setLogCallback() {
        RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
        RBA_API.SetLogCallBack(new LogTraceInterface() {
            @Override
            public void Log(String data) {
                final String message = "[INGENICO-TRACE] :: " + data;
            }
        });
    }

    /**
     * Sends M01 with application id and parameter id both set to "0000"; the result is not
     * checked.
     */
    public void setIngenicoOnline() {
        ArrayList<ParamData> paramList = new ArrayList<>();
        ParamData appParam = new ParamData(PARAMETER_ID.P01_REQ_APPID, "0000", ParamOperationType.SET);
        paramList.add(appParam);
        ParamData paramIdParam = new ParamData(PARAMETER_ID.P01_REQ_PARAMID, "0000", ParamOperationType.SET);
        paramList.add(paramIdParam);
        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M01_ONLINE, paramList, null);
    }

    /**
     * The flag is raised before M97 goes out, so a disconnect arriving during the reboot already
     * sees it. The failure branch, which runs inside the listener check, lowers it again.
     */
    private void sendReboot() {
        this.setFlagDeviceRebooting(true);

        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M97_REBOOT, null, null);
        if (operationListener != null) {
            if (error == ERROR_ID.RESULT_SUCCESS) {
                operationListener.onRebootDeviceStarting();
            } else {
                this.setFlagDeviceRebooting(false);
                final IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
                operationListener.onRebootDeviceFailure(wrapperError);
            }
        }
    }

    public void setFlagDeviceRebooting(boolean isDeviceRebooting) {
        deviceRebooting = isDeviceRebooting;
    }

    /**
     * The RESET entry clears any earlier amount before the SET entry. The amount is sent as its
     * decimal digits, so 1250 becomes "1250".
     */
    public void setTransactionAmount(long amount) {
        ArrayList<ParamData> paramList = new ArrayList<>();
        ParamData clearCommandParam = new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, null, ParamOperationType.RESET);
        paramList.add(clearCommandParam);
        final ParamData amountParam = new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, Long.toString(amount), ParamOperationType.SET);
        paramList.add(amountParam);
        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M13_AMOUNT, paramList, null);
    }

    public void setTransactionPaymentType(IngenicoPaymentType paymentType, boolean isPreferred) {
        ArrayList<ParamData> paramList = new ArrayList<>();
        final ParamData paymentTypeParam = new ParamData(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, paymentType.getId(), ParamOperationType.SET);
        paramList.add(paymentTypeParam);
        // The force flag is inverted: a preferred type sends "0", otherwise "1".
        final ParamData preferredPaymentParam = new ParamData(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, isPreferred ? "0" : "1", ParamOperationType.SET);
        paramList.add(preferredPaymentParam);
        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M04_SET_PAYMENT_TYPE, paramList, null);
    }

    /**
     * Copies the host's authorization result into M50 fields. The response prompt must be
     * non-null, because its id is converted with toString.
     */
    private void sendAuthorizationResponse(final IngenicoAuthorizationResponse ingenicoAuthorizationResponse) {
        ArrayList<ParamData> paramList = new ArrayList<>();

        final ParamData p50_res_pin_pad_serial_num = new ParamData(PARAMETER_ID.P50_RES_PIN_PAD_SERIAL_NUM, ingenicoAuthorizationResponse.getDeviceSerialNumber(), ParamOperationType.SET);
        paramList.add(p50_res_pin_pad_serial_num);
        final ParamData p50_res_response_code = new ParamData(PARAMETER_ID.P50_RES_RESPONSE_CODE, ingenicoAuthorizationResponse.getResponseCode(), ParamOperationType.SET);
        paramList.add(p50_res_response_code);
        final ParamData p50_res_approval_code = new ParamData(PARAMETER_ID.P50_RES_APPROVAL_CODE, ingenicoAuthorizationResponse.getApprovalCode(), ParamOperationType.SET);
        paramList.add(p50_res_approval_code);
        final ParamData p50_res_todays_date_yymmdd = new ParamData(PARAMETER_ID.P50_RES_TODAYS_DATE_YYMMDD, ingenicoAuthorizationResponse.getTodaysDate(), ParamOperationType.SET);
        paramList.add(p50_res_todays_date_yymmdd);
        final ParamData p50_res_prompt_index_number = new ParamData(PARAMETER_ID.P50_RES_PROMPT_INDEX_NUM, ingenicoAuthorizationResponse.getResponsePrompt().getId().toString(), ParamOperationType.SET);
        paramList.add(p50_res_prompt_index_number);
        final ParamData p50_res_pos_txn_num = new ParamData(PARAMETER_ID.P50_RES_POS_TXN_NUM, ingenicoAuthorizationResponse.getPosTransactionNumber(), ParamOperationType.SET);
        paramList.add(p50_res_pos_txn_num);

        ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M50_AUTHORIZATION, paramList, null);
    }

    /**
     * Runs on the SDK connected callback. It always marks the manager connected, resets the card
     * status, asks the helper to load the terminal configuration and clears deviceRebooting, then
     * branches. After an update reboot it compares the device with the one saved before the reboot
     * and continues the update; otherwise it becomes CONNECTED and notifies the outside listener
     * and the poller. The server default language is then reapplied unless the update branch
     * returned early.
     */
    private void onDeviceConnected() {
        IngenicoConnectionManager.INSTANCE.onConnected();

        // Card status goes to UNKNOWN because no card event has been seen on the new link;
        // currentLanguageNotNeededAnymore treats UNKNOWN as not inserted.
        CardStatusHolder.setCurrentCardStatus(IngenicoCardStatus.UNKNOWN);
        if (this.connectionNotificationsEnabled) {
            IngenicoOperation.putCardReaderInReadyToStartMode(this);
        }
        configurationHelper.loadTerminalConfiguration(this);

        this.setFlagDeviceRebooting(false);

        IngenicoDeviceInformation deviceInfo;
        if (connectionState == ConnectionState.DISCONNECTED_UPDATING) {
            // The first call returns the information saved before the reboot; the second goes
            // through the device information factory and overwrites the saved information.
            IngenicoDeviceInformation oldInfo  = loadDeviceInformation(false, false);
            IngenicoDeviceInformation newInfo  = getDeviceInformation(true);

            // Check whether the reconnected device is the one being updated
            boolean deviceChanged = false;
            // With no saved information, the device counts as unchanged.
            if (oldInfo != null && !IngenicoDeviceInformation.isSameDevice(oldInfo, newInfo)) {
                deviceChanged = true;
            }

            // UP_TO_DATE and UPDATE_SHORT finish the update, UPDATE_LONG still needs a reboot or
            // the bundle, and UPDATE_KEY reports the key result.
            switch (configurationState) {
                case UP_TO_DATE:
                case UPDATE_SHORT:
                    connectionState = ConnectionState.CONNECTED;
                    if (updateListener != null) {
                        if (!deviceChanged) {
                            updateListener.onDeviceUpdateSuccess();
                        } else {
                            LOG.info("device changed while rebooting for update - fail update");
                            updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
                        }
                    }
                    // A changed device ends in UNKNOWN and an unchanged one in UP_TO_DATE; this
                    // branch then continues to the language check below.
                    configurationState = deviceChanged ? ConfigurationState.UNKNOWN : ConfigurationState.UP_TO_DATE;
                    break;
                case UPDATE_LONG:
                    if (!deviceChanged) {
                        if (updateAttempts < 2) {
                            // reboot the device again
                            if (updateListener != null) {
                                LOG.info("notify listener device will be rebooted");
                                updateListener.onDeviceRebootAfterFirmwareUpdate();
                            }
                            // The return skips the language check below. The reboot goes through
                            // rebootDevice, so deviceRebooting is set for the next drop.
                            this.rebootDevice();
                            return;
                        }
                        // firmware applied; now apply the Fenterio configuration
                        connectionState = ConnectionState.CONNECTED;
                        LOG.info("firmware applied, Fenterio customizations about to be applied..");
                        if (this.connectionListener != null) {
                            this.connectionListener.onDeviceConnect(newInfo, this.connectivitySettings);
                        }
                        // configurationState is still UPDATE_LONG at this point, which keeps
                        // updateFenterioBundle from announcing a second update start.
                        // updateFenterioBundle then switches to UPDATE_SHORT and reboots.
                        updateFenterioBundle();
                    } else {
                        configurationState = ConfigurationState.UNKNOWN;
                        if (this.updateListener != null) {
                            LOG.info("device changed while rebooting for update - fail update");
                            updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
                        }
                    }
                    return;
                // Reports the saved key result through the operation listener. When the device
                // changed, the outside connection listener also sees a disconnect and then a
                // connect for the new device, since onDeviceDisconnect held back the disconnect
                // for this key update.
                case UPDATE_KEY: {
                    connectionState = ConnectionState.CONNECTED;
                    if (operationListener != null) {
                        if (keysUpdateResponse != null) {
                            operationListener.onKeysUpdateCompleted(keysUpdateResponse);
                        }
                        if (deviceChanged) {
                            LOG.info("device changed - notify listener for disconnect-connect");
                            this.connectionListener.onDeviceDisconnect();
                            this.connectionListener.onDeviceConnect(newInfo, this.connectivitySettings);
                        }
                        keysUpdateResponse = null;
                    }
                    configurationState = deviceChanged ? ConfigurationState.UNKNOWN : ConfigurationState.UP_TO_DATE;
                    return;
                }
                // Any other state keeps connectionState at DISCONNECTED_UPDATING and continues to
                // the language check.
                default:
                    LOG.error("invalid configuration state: {}", configurationState);
                    break;
            }

        } else {
            connectionState = ConnectionState.CONNECTED;

            // Queries the device and refreshes the cached information before notifying.
            deviceInfo = getDeviceInformation(true);
            if (this.connectionListener != null && this.connectionNotificationsEnabled ) {
                this.connectionListener.onDeviceConnect(deviceInfo, this.connectivitySettings);
            }

            if (this.connectionPoller != null) {
                this.connectionPoller.onConnectivityChange(ConnectionPoller.ChangeDetectDeviceNetworkConnectivityReason.DDC_DEVICE_CONNECTED);
            }
        }

        // Reapplies the server default language when the current default differs. This covers a
        // configuration stored by setTerminalConfiguration while no device was connected.
        final IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();
        if (serverTerminalConfiguration != null) {
            IngenicoTerminalConfiguration currentConfiguration = configurationHelper.getTerminalConfiguration();
            if (currentConfiguration.getDefaultLanguageCode() != serverTerminalConfiguration.getDefaultLanguageCode()) {
                currentConfiguration.setDefaultLanguageCode(
                        IngenicoVariableCommands.setDefaultLanguage(this,
                                serverTerminalConfiguration.getDefaultLanguageCode(),
                                currentConfiguration.getCountryCode()));
            }
        }
    }

    /**
     * Runs on a new single-thread scheduler for each call: first after the settings'
     * reconnectAfterUpdateDelay seconds, then 20 seconds after each run ends. A tick that finds
     * the manager connected, or that reaches MAX_UPDATE_POLL_ATTEMPTS, shuts the executor down.
     * Otherwise it asks the connection manager to connect with the settings captured at scheduling
     * time.
     */
    private void scheduleReconnectAfterUpdate() {
        this.reconnectAttempts = 0;

        int delay = connectivitySettings.reconnectAfterUpdateDelay();
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        final ConnectivitySettings settings = connectivitySettings;
        // retries the connection until the device is back; throwing cancels the scheduled task
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (IngenicoConnectionManager.INSTANCE.isConnected()) {
                    executor.shutdown();
                    throw new RuntimeException();
                }
                IngenicoRbaWrapper.this.reconnectAttempts++;
                // The count goes up before the check, so the tick that reaches the limit reports
                // failure without making one more connect attempt.
                if (IngenicoRbaWrapper.this.reconnectAttempts >= IngenicoRbaWrapper.MAX_UPDATE_POLL_ATTEMPTS) {
                    if (IngenicoRbaWrapper.this.updateListener != null) {
                        IngenicoRbaWrapper.this.updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
                    }
                    IngenicoRbaWrapper.this.reconnectAttempts = 0;
                    executor.shutdown();
                    throw new RuntimeException();
                }
                else {
                    IngenicoConnectionManager.INSTANCE.connect(settings, connections, configurationHelper);
                }
            }

        }, delay, 20, TimeUnit.SECONDS);
    }

    /**
     * Runs from the SDK disconnected callback, and from disconnect after a successful disconnect.
     * Card status and session keys are cleared on every call. A drop while deviceRebooting is set
     * and an update or key write is in progress becomes DISCONNECTED_UPDATING with a scheduled
     * reconnect; any other drop is a plain DISCONNECTED.
     */
    public void onDeviceDisconnect() {
        CardStatusHolder.setCurrentCardStatus(IngenicoCardStatus.UNKNOWN);
        configurationHelper.clearSessionKeys();

        // A reboot during an update: reconnect once the device is back
        if (deviceRebooting && (this.configurationState == ConfigurationState.UPDATE_SHORT
                || this.configurationState == ConfigurationState.UPDATE_LONG || this.configurationState == ConfigurationState.UPDATE_KEY)) {
            connectionState = ConnectionState.DISCONNECTED_UPDATING;
            // Counts update reboots, and onDeviceConnected reboots a firmware update again while
            // this is below 2. If the count starts at 0, the first reconnect sees 1 and reboots
            // once more; the second sees 2 and goes on to the Fenterio bundle.
            updateAttempts++;
            this.scheduleReconnectAfterUpdate();
        } else {
            connectionState = ConnectionState.DISCONNECTED;
            // Saved device information and the transaction flows still registered are dropped only
            // for a plain disconnect. During an update they stay.
            IngenicoDeviceInfoHolder.getInstance().setDeviceInformation(null);
            messageCallback.removeProcessorsAfterFirst();
        }

        // Outside listeners hear nothing during a key update, and hear something only while
        // notifications are enabled; an update reboot is announced as onDeviceDisconnectForUpdate.
        if (this.configurationState != ConfigurationState.UPDATE_KEY
            && this.connectionListener != null && this.connectionNotificationsEnabled) {
            if (connectionState == ConnectionState.DISCONNECTED_UPDATING) {
                this.connectionListener.onDeviceDisconnectForUpdate();
            } else if (this.connectionNotificationsEnabled) {
                this.connectionListener.onDeviceDisconnect();
            }
        }
        // The manager is told last, after the wrapper state and the listeners have been updated.
        IngenicoConnectionManager.INSTANCE.onDisconnected();
    }

    /**
     * Triggered by an IngenicoDefaultResponse. The request is built from values read through this
     * wrapper and handed to the host, whose reply can be sent back with
     * processTransactionIssuerAuthorizationResponse.
     */
    private void dispatchAuthorizationRequest() {
        final IngenicoAuthorizationRequest authorizationRequest = this.authorizationRequestFactory.buildAuthorizationRequest(this);
        if (operationListener != null) {
            operationListener.onAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * Reads the M24 exit type and key. On SUCCESS, "Y" or a carriage return confirms, "N" declines
     * and ESC reports CancelledOnDevice; any other key produces no callback. Other exit types go
     * through the show-form error converter, except "8", which is ignored.
     */
    private void handleAmountVerification() {
        final String exitStatusCode = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
        final IngenicoShowFormExitStatus status = IngenicoShowFormExitStatus.getExitStatusById(exitStatusCode);

        if (status == IngenicoShowFormExitStatus.SUCCESS) {
            final String keyID = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
            if ("Y".equalsIgnoreCase(keyID) || "\r".equalsIgnoreCase(keyID)) {
                operationListener.onAmountVerificationAvailable(new IngenicoAmountVerificationResponse(true));
            } else if ("N".equalsIgnoreCase(keyID)) {
                operationListener.onAmountVerificationAvailable(new IngenicoAmountVerificationResponse(false));
            } else if ("\u001b".equalsIgnoreCase(keyID)) {
                operationListener.onAmountVerificationFailure(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
            }
        } else {
            if ("8".equals(exitStatusCode)) {
                ;
            } else if (operationListener != null) {
                final IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(status);
                operationListener.onAmountVerificationFailure(wrapperError);
            }
        }
    }

    private void handlePinEntry() {
        final IngenicoPinEntryResponseStatus status = IngenicoPinEntryResponseStatus.getStatusById(null);

        if (status == IngenicoPinEntryResponseStatus.PIN_ENTERED) {
            final String configuredEncryptionID = configurationHelper.readConfigurationParameter(this, "6", "7");

            final IngenicoPinEntryEncryptionMethod encryptionMethod = IngenicoPinEntryEncryptionMethod.getMethodById(configuredEncryptionID);

            final String pinData = RBA_API.GetParam(PARAMETER_ID.P31_RES_PIN_DATA);
            final IngenicoPinEntryResponse pinEntryResponse = new IngenicoPinEntryResponse();
            pinEntryResponse.setEncryptionMethod(encryptionMethod);

            if (encryptionMethod == IngenicoPinEntryEncryptionMethod.DUKPT) {
                // The response holds the PIN data followed by the 20-char KSN
                final int pinLength = pinData.length();
                pinEntryResponse.setKsn(pinData.substring(pinLength - 20, pinLength)); // last 20 char is KSN
                pinEntryResponse.setPinData(pinData.substring(0, pinLength - 20)); // all chars before the last 20 are PIN
            } else {
                pinEntryResponse.setPinData(pinData);
            }

            if (operationListener != null) {
                operationListener.onPinEntryDataAvailable(pinEntryResponse);
            }
        } else if (operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertPinEntryErrorToWrapperError(status);
            operationListener.onPinEntryFailure(wrapperError);
        }
    }

    /**
     * Releases the permit that discoverDevice waits on; called from the DiscoverDevicesResponse
     * visit.
     */
    private void signalResponseReceived() {
        responseSemaphore.release();
    }

    /**
     * Handles the PinEntryResponse passed on by the visitor. The encryption method comes from
     * configuration parameter "6"/"7", read through the helper, and decides how P31_RES_PIN_DATA
     * is split. Any status other than PIN_ENTERED is mapped to a wrapper error.
     */
    private void handlePinEntryForWrapper(IngenicoRbaWrapper nornelin) {
        final String param = RBA_API.GetParam(PARAMETER_ID.P31_RES_STATUS);
        IngenicoPinEntryResponseStatus status = IngenicoPinEntryResponseStatus.getStatusById(param);

        if (status == IngenicoPinEntryResponseStatus.PIN_ENTERED) {
            final String configuredEncryptionID = configurationHelper.readConfigurationParameter(nornelin, "6", "7");
            final IngenicoPinEntryEncryptionMethod encryptionMethod = IngenicoPinEntryEncryptionMethod.getMethodById(configuredEncryptionID);

            final String pinData = RBA_API.GetParam(PARAMETER_ID.P31_RES_PIN_DATA);
            final IngenicoPinEntryResponse pinEntryResponse = new IngenicoPinEntryResponse();
            pinEntryResponse.setEncryptionMethod(encryptionMethod);

            if (encryptionMethod == IngenicoPinEntryEncryptionMethod.DUKPT) {
                // The response holds the PIN data followed by the 20-char KSN
                final int pinLength = pinData.length();
                // Example: 36 characters of data give a KSN from index 16 to 35 and PIN data from
                // index 0 to 15. Data shorter than 20 characters makes substring throw.
                pinEntryResponse.setKsn(pinData.substring(pinLength - 20, pinLength));
                pinEntryResponse.setPinData(pinData.substring(0, pinLength - 20));
            } else {
                pinEntryResponse.setPinData(pinData);
            }

            if (operationListener != null) {
                operationListener.onPinEntryDataAvailable(pinEntryResponse);
            }
        } else if (operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertPinEntryErrorToWrapperError(status);
            operationListener.onPinEntryFailure(wrapperError);
        }
    }

    /**
     * Only the ENTER status fetches data. Variable "000712" is read and parsed as the number of
     * pieces, the pieces are read one by one and joined, and the data format comes from
     * configuration parameter "9"/"5". A null or blank count reports NoSignatureDataAvailable, and
     * other statuses are mapped to errors.
     */
    private void handleSignatureCapture() {
        final String param = RBA_API.GetParam(PARAMETER_ID.P20_RES_STATUS);
        IngenicoSignatureCaptureResponseStatus status = IngenicoSignatureCaptureResponseStatus.getStatusById(param);

        final String message = "[INGENICO] getVariable - P20_RES_STATUS: " + param;

        if (status == IngenicoSignatureCaptureResponseStatus.KEY_PRESSED_ENTER) {
            final String keyParam = RBA_API.GetParam(PARAMETER_ID.P20_RES_KEY);
            IngenicoSignatureCaptureResponseInput input = IngenicoSignatureCaptureResponseInput.getInputById(keyParam);
            final String msg = "[INGENICO] getVariable - P20_RES_KEY: " + keyParam;

            ArrayList<ParamData> paramList = new ArrayList<>();
            ParamData variableParam = new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, "000712", ParamOperationType.SET);
            paramList.add(variableParam);
            // The M29 result is not checked; the count is read from the response parameter either
            // way.
            final ERROR_ID error = ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M29_GET_VARIABLE, paramList, null);

            final String signatureDataLength = RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
            if (signatureDataLength != null && !signatureDataLength.trim().isEmpty()) {
                // A count that is not an integer throws NumberFormatException out of this handler.
                final Integer signatureDataLen = new Integer(signatureDataLength);
                final StringBuilder completeData = new StringBuilder(5000);

                for (int index = 0; index < signatureDataLen; index++) {
                    paramList = new ArrayList<ParamData>();
                    // Piece ids are "70" followed by the index: a count of 3 reads 700, 701 and
                    // 702, and index 10 would read 7010.
                    variableParam = new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, "70" + index, ParamOperationType.SET);
                    paramList.add(variableParam);

                    ConnectionRetryHelper.INSTANCE.execute(this, MESSAGE_ID.M29_GET_VARIABLE, paramList, null);
                    final String piece = RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
                    completeData.append(piece);
                }

                final String configuredDataFormat = configurationHelper.readConfigurationParameter(this, "9", "5");
                final IngenicoSignatureCaptureDataFormat dataFormat = IngenicoSignatureCaptureDataFormat.getDataFormatTypeById(configuredDataFormat);

                if (operationListener != null) {
                    final IngenicoSignatureCaptureResponse signatureCaptureResponse = new IngenicoSignatureCaptureResponse(dataFormat, completeData.toString());
                    operationListener.onSignatureCaptureDataAvailable(signatureCaptureResponse);
                }
            } else {
                if (operationListener != null) {
                    operationListener.onSignatureCaptureFailure(IngenicoRbaWrapperError.SignatureCaptureError.NoSignatureDataAvailable);
                }
            }
        } else if (operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertSignatureCaptureErrorToWrapperError(status);
            operationListener.onSignatureCaptureFailure(wrapperError);
        }

    }

    /**
     * Forwards the P62 status together with the file length string as reported, without parsing
     * the length.
     */
    private void handleFileWriteStatus() {
        final String paramStatus = RBA_API.GetParam(PARAMETER_ID.P62_RES_STATUS);
        IngenicoFileWriteStatus fileWriteStatus = IngenicoFileWriteStatus.getFileWriteStatusById(paramStatus);

        final String message = "[INGENICO] getVariable - P62_RES_STATUS: " + paramStatus;
        String fileLength = RBA_API.GetParam(PARAMETER_ID.P62_RES_FILE_LENGTH);

        if (operationListener != null) {
            operationListener.onFileWriteStatusUpdate(fileWriteStatus, fileLength);
        }

    }

    /**
     * Adapts the helper's key-load callbacks to the operation listener. onSuccess only logs that
     * loading started; success is reported when onSessionKeyLoaded fires.
     */
    public void loadPinSessionKey(IngenicoPinSessionKeyLoadRequest sessionKeyLoadRequest) {
        configurationHelper.loadPinSessionKey(this, sessionKeyLoadRequest, new PinSessionKeyLoadListener() {
            @Override
            public void onError(IngenicoRbaWrapperError error) {
                LOG.error("onPinSessionKeyLoadFailure :: {}", error);
                if (operationListener != null) {
                    operationListener.onPinSessionKeyLoadFailure(error);
                }
            }

            @Override
            public void onSuccess() {
                LOG.info("onPinSessionKeyLoadStarted");
            }

            @Override
            public void onSessionKeyLoaded() {
                LOG.info("onPinSessionKeyLoadSuccess");
                if (operationListener != null) {
                    operationListener.onPinSessionKeyLoadSuccess();
                }
            }
        });
    }

    /**
     * Same adaptation as loadPinSessionKey, for the MAC key.
     */
    public void loadMacSessionKey(IngenicoMacSessionKeyLoadRequest sessionKeyLoadRequest) {
        configurationHelper.loadMacSessionKey(this, sessionKeyLoadRequest, new MacSessionKeyLoadListener() {

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                LOG.info("onMacSessionKeyLoadFailure :: {}", error);
                if (operationListener != null) {
                    operationListener.onMacSessionKeyLoadFailure(error);
                }
            }

            @Override
            public void onSuccess() {
                LOG.info("onMacSessionKeyLoadStarted");
            }

            @Override
            public void onSessionKeyLoaded() {
                LOG.info("onMacSessionKeyLoadSuccess");
                if (operationListener != null) {
                    operationListener.onMacSessionKeyLoadSuccess();
                }
            }

        });
    }

    /**
     * Loads the PIN and MAC keys together. The per-key start and loaded events are only logged;
     * the operation listener hears just the overall failure or onSessionKeysLoaded.
     */
    public void loadSessionKeys(IngenicoSessionKeysLoadRequest sessionKeyLoadRequest) {
        configurationHelper.loadSessionKeys(this, sessionKeyLoadRequest, new SessionKeysLoadListener() {

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                LOG.error("onSessionKeysLoadFailure :: {}", error);
                if (operationListener != null) {
                    operationListener.onSessionKeysLoadFailure(error);
                }
            }

            @Override
            public void onSuccess() {
                LOG.info("onSessionKeysLoadStarted");
            }

            @Override
            public void onSessionKeysLoaded() {
                LOG.info("onSessionKeysLoadSuccess");
                if (operationListener != null) {
                    operationListener.onSessionKeysLoadSuccess();
                }
            }

            @Override
            public void onMacSessionKeyLoadStarted() {
                LOG.info("onMacSessionKeyLoadStarted");
            }

            @Override
            public void onMacSessionKeyLoaded() {
                LOG.info("onMacSessionKeyLoadSuccess");
            }

            @Override
            public void onPinSessionKeyLoadStarted() {
                LOG.info("onPinSessionKeyLoadStarted");
            }

            @Override
            public void onPinSessionKeyLoaded() {
                LOG.info("onPinSessionKeyLoadSuccess");
            }

        });
    }

    /**
     * A null request reports InvalidOperationParameters. Otherwise a new IngenicoOperation runs
     * the calculation, and its listener forwards the result or the error and ignores the start
     * event.
     */
    public void startMacValueCalculation(IngenicoMacValueCalculationRequest macValueCalculationRequest) {
        if (macValueCalculationRequest != null) {
            IngenicoOperation operation = new IngenicoOperation(this);

            MacCalculationListener listener = new MacCalculationListener() {

                @Override
                public void onMacCalculated(IngenicoMacValueCalculationResponse macValueCalculationResponse) {
                    if (operationListener != null) {
                        operationListener.onMacValueCalculationDataAvailable(macValueCalculationResponse);
                    }
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onError(IngenicoRbaWrapperError error) {
                    if (operationListener != null) {
                        operationListener.onMacValueCalculationFailure(error);
                    }
                }

            };
            operation.calculateMacValue(macValueCalculationRequest, listener);
        } else {
            if (operationListener != null) {
                operationListener.onMacValueCalculationFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }
        }
    }

    /**
     * Mirrors startMacValueCalculation, for verification.
     */
    public void startMacValueVerification(IngenicoMacValueVerificationRequest macValueVerificationRequest) {
        if (macValueVerificationRequest != null) {
            IngenicoOperation operation = new IngenicoOperation(this);

            MacVerificationListener listener = new MacVerificationListener() {

                @Override
                public void onMacVerified(IngenicoMacValueVerificationResponse macValueVerificationResponse) {
                    if (operationListener != null) {
                        operationListener.onMacValueVerificationDataAvailable(macValueVerificationResponse);
                    }
                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onError(IngenicoRbaWrapperError error) {
                    if (operationListener != null) {
                        operationListener.onMacValueVerificationFailure(error);
                    }
                }

            };
            operation.verifyMacValue(macValueVerificationRequest, listener);
        } else {
            if (operationListener != null) {
                operationListener.onMacValueVerificationFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }
        }
    }

    private void logHardReset() {
        String resetReason = RBA_API.GetParam(PARAMETER_ID.P10_RES_DESTINATION);
        String message = "[INGENICO] onIngenicoHardReset - destination: " + resetReason;
    }

    public IngenicoRbaWrapperUpdateListener getIngenicoRbaWrapperUpdateListener() {
        return this.updateListener;
    }

    public String getComPort() {
        return comPort;
    }

    public void setComPort(String comPort) {
        this.comPort = comPort;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    /**
     * Sets updateType and configurationState for doDeviceUpdate, with firmware taking priority
     * over the Fenterio bundle. Throws IngenicoRbaWrapperException when device information or the
     * manifest is missing.
     */
    public synchronized boolean isUpToDate() {
        IngenicoDeviceInformation deviceInformation = getDeviceInformation(true);
        if (deviceInformation == null) {
            throw new IngenicoRbaWrapperException("deviceInformation was null", IngenicoRbaWrapperError.CommunicationError.IoError);
        }

        final String deviceSW = deviceInformation.getAppVersion();
        final String customConfigurationVersion = configurationHelper.getCustomConfigurationVersion(this);

        String model = deviceInformation.getDeviceModel().toLowerCase();
        // The lower-cased model and the update listener are handed to the helper before the
        // manifest lookup; startKeysUpdate and the download paths read the model back from the
        // helper.
        configurationHelper.setCardReaderModel(model);
        configurationHelper.setIngenicoRbaWrapperUpdateListener(updateListener);
        final ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();
        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ModelNotSupported);
        }
        // Dot-separated version parts are compared numerically when both are digits, otherwise as
        // strings ignoring case. While a firmware upgrade is in progress this check is skipped and
        // only the bundle version decides.
        if (compareVersions(deviceSW, manifest.getMinimumAppVersion()) < 0) {
            if (!firmwareUpgradeInProgress) {
                updateType = UpdateType.FIRMWARE;
                configurationState = ConfigurationState.OUT_OF_DATE;
                return false;
            }
        }

        // Unlike the app version, the bundle version is compared as one whole string, ignoring
        // case. A null version from the helper selects FENTERIO.
        if (customConfigurationVersion != null && customConfigurationVersion.compareToIgnoreCase(manifest.getVersion()) >= 0) {
            configurationState = ConfigurationState.UP_TO_DATE;
            return true;
        }
        updateType = UpdateType.FENTERIO;
        configurationState = ConfigurationState.OUT_OF_DATE;

        return false;
    }

    /**
     * Splits on dots, walks the longer length and treats missing parts as "0". For example, "1.10"
     * against "1.9" compares 10 with 9 and is positive; "2.1" against "2.1.0" gives 0; "1.2b"
     * against "1.2a" compares strings and is positive. BigInteger avoids overflow on long digit
     * runs. A null argument throws NullPointerException.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            if (sa.matches("\\d+") && sb.matches("\\d+")) {
                c = new BigInteger(sa).compareTo(new BigInteger(sb));
            } else {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Checks again that device information can be read, then runs the update chosen by isUpToDate
     * or setUpdateType. updateFirmware and updateFenterioBundle can throw
     * IngenicoRbaWrapperException when the manifest is missing.
     */
    public void doDeviceUpdate() {
        IngenicoDeviceInformation deviceInformation = getDeviceInformation(true);
        if (deviceInformation == null) {
            LOG.error("deviceInformation was null so cannot update");
            if (updateListener != null) {
                updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
            }
            return;
        }

        if (updateType == null) {
            if (updateListener != null) {
                updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
            }
            return;
        }

        updateType.name();
        switch (updateType) {
            case FIRMWARE:
                updateFirmware();
                break;
            case FENTERIO:
                updateFenterioBundle();
                break;
            default:
                if (updateListener != null) {
                    updateType.name();
                    updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
                }
                break;
        }
    }

    /**
     * Applies the baseline bundle and reboots. updateAttempts is reset, so the disconnect for this
     * reboot counts as 1. The state is UPDATE_SHORT before the reboot, so the reconnect ends the
     * update. If applyBaselineBundle throws, the method returns with the state still UPDATE_SHORT
     * and no reboot.
     */
    public void updateFenterioBundle() {
        this.updateAttempts = 0;

        final ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();
        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }

        if (this.updateListener != null && configurationState != ConfigurationState.UPDATE_LONG) {
            updateListener.onDeviceUpdateStarting(UpdateType.FENTERIO);
        }

        IngenicoShowPredefinedMessageRequest spmRequest = new IngenicoShowPredefinedMessageRequest();
        spmRequest.setPredefinedMessageType(IngenicoPredefinedMessageType.DEVICE_UPDATING);
        IngenicoOperation.showPredefinedMessage(this, spmRequest, operationListener);

        configurationState = ConfigurationState.UPDATE_SHORT;

        try {
            configurationHelper.applyBaselineBundle(this, manifest, IngenicoRbaWrapper.isFirmwareUpgradeInProgress());
        } catch (IngenicoRbaWrapperException e) {
            return;
        }

        this.setFlagDeviceRebooting(true);
        if (updateListener != null) {
            LOG.info("notify listener device will be rebooted");
            updateListener.onDeviceRebootAfterFenterioUpdate();
        }

        LOG.info("About to reboot device after update");
        this.rebootDevice();
    }

    /**
     * Per-file callback for the pre-firmware downloads. A failure clears the in-progress flag,
     * sets UNKNOWN and reports ConfigurationUpdateFailed, while success only logs.
     */
    private class PreFirmwareFileCallback implements IngenicoFileWriteListener {
        private final String fileName;

        PreFirmwareFileCallback(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onStatusUpdate(IngenicoFileWriteStatus status) {
            if (operationListener != null) {
                operationListener.onFileWriteStatusUpdate(status, null);
            }
        }

        @Override
        public void finishedWithError(IngenicoFileWriteResult writeResult) {
            IngenicoRbaWrapper.setFirmwareUpgradeInProgress(false);
            configurationState = ConfigurationState.UNKNOWN;
            LOG.error("pre firmware file [{}] update error'd out during a file write operation: {} ",
                    this.fileName,
                    writeResult.getFileWriteStatus() == null ? writeResult.getErrorId() : writeResult.getFileWriteStatus());
            if (updateListener != null) {
                updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
            }
        }

        @Override
        public void finishedSuccessfully() {
            LOG.info("pre firmware file [{}] update finished successfully", this.fileName);
        }

    }

    /**
     * Downloads the manifest's pre-firmware files in order, stops at the first false result, and
     * returns true for an empty list. Exceptions are logged and rethrown, so they reach
     * updateFirmware's caller with the in-progress flag still set.
     */
    private boolean downloadPreFirmwareFiles(ConfigurationBundleManifest manifest) {
        boolean success = true;

        for (String fileName : manifest.getPreFirmwareUpdateFiles()) {
            LOG.info("Preparing to download: {} / {} / {}",
                    configurationHelper.getCardReaderModel(),
                    configurationHelper.getTerminalCountryCode(),
                    fileName);
            try {
                success = configurationHelper.downloadResourceFile(configurationHelper.getCardReaderModel(),
                        configurationHelper.getTerminalCountryCode(), fileName, Boolean.TRUE, new PreFirmwareFileCallback(fileName));
            } catch (IngenicoRbaWrapperException e) {
                LOG.error("Error attempting to download: {} / {} / {} ({})",
                        configurationHelper.getCardReaderModel(),
                        configurationHelper.getTerminalCountryCode(),
                        fileName, e);
                throw e;
            }
            if (!success) {
                break;
            }
        }

        return success;
    }

    /**
     * Starts the base firmware write. No reboot command is sent here: on success the wrapper
     * clears the in-progress flag, raises deviceRebooting and, for network settings, disconnects
     * itself. The UPDATE_LONG reconnect path continues from there.
     */
    private void downloadFirmware(ConfigurationBundleManifest manifest) {
        IngenicoFileWriteListener callback = new IngenicoFileWriteListener() {

            @Override
            public void finishedWithError(IngenicoFileWriteResult writeResult) {

                IngenicoRbaWrapper.setFirmwareUpgradeInProgress(false);
                configurationState = ConfigurationState.UNKNOWN;
                LOG.error("firmware update error'd out during a file write operation: {} ",
                        writeResult.getFileWriteStatus() == null ? writeResult.getErrorId() : writeResult.getFileWriteStatus());

                if (updateListener != null) {
                    updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
                }
            }

            @Override
            public void finishedSuccessfully() {
                // deviceRebooting is raised so that, while configurationState is UPDATE_LONG, the
                // disconnect caused by the device restarting is handled as an update reboot.
                IngenicoRbaWrapper.setFirmwareUpgradeInProgress(false);
                IngenicoRbaWrapper.this.setFlagDeviceRebooting(true);
                LOG.info("firmware update finished successfully, will automatically reboot soon..");
                if (operationListener != null) {
                    operationListener.onRebootDeviceStarting();
                }

                if (connectivitySettings instanceof InetConnectivitySettings) {
                    disconnect(false);
                }
            }

            @Override
            public void onStatusUpdate(IngenicoFileWriteStatus status) {
                if (operationListener != null) {
                    operationListener.onFileWriteStatusUpdate(status, null);
                }
            }

        };

        LOG.info("Preparing to download: {} / {} / {}",
                configurationHelper.getCardReaderModel(),
                configurationHelper.getTerminalCountryCode(),
                manifest.getBaseFirmwareFile());

        try {
            configurationHelper.downloadResourceFile(configurationHelper.getCardReaderModel(),
                    configurationHelper.getTerminalCountryCode(),
                    manifest.getBaseFirmwareFile(),
                    null,
                    callback);
        } catch (IngenicoRbaWrapperException e) {
            LOG.error("Error attempting to download: {} / {} / {} ({})",
                    configurationHelper.getCardReaderModel(),
                    configurationHelper.getTerminalCountryCode(),
                    manifest.getBaseFirmwareFile(), e);
            throw e;
        }
    }

    /**
     * Requires a manifest. It lets the helper prepare, marks the firmware upgrade in progress,
     * shows the updating message and announces FIRMWARE, then downloads the pre-firmware files
     * followed by the base firmware. The base firmware is skipped when a pre-firmware download
     * returns false.
     */
    public void updateFirmware() {
        final ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();
        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }

        configurationHelper.prepareForFirmwareUpdate(manifest);

        IngenicoRbaWrapper.setFirmwareUpgradeInProgress(true);

        IngenicoShowPredefinedMessageRequest spmRequest = new IngenicoShowPredefinedMessageRequest();
        spmRequest.setPredefinedMessageType(IngenicoPredefinedMessageType.DEVICE_UPDATING);
        IngenicoOperation.showPredefinedMessage(this, spmRequest, operationListener);

        // UPDATE_LONG makes the reconnect path reboot once more and then apply the Fenterio bundle.
        configurationState = ConfigurationState.UPDATE_LONG;
        LOG.info("About to update firmware with: {}/{}",
                configurationHelper.getCardReaderModel(),
                manifest.getBaseFirmwareFile());

        if (updateListener != null) {
            updateListener.onDeviceUpdateStarting(UpdateType.FIRMWARE);
        }

        boolean preFilesDownloaded = this.downloadPreFirmwareFiles(manifest);
        if (preFilesDownloaded) {
            this.downloadFirmware(manifest);
        }
    }

    /**
     * Only connectTimeOut is set; the other Comm_Timeout fields keep the values they get at
     * construction.
     */
    private static void configureCommTimeouts() {
        Comm_Timeout commTimeouts = new Comm_Timeout();
        commTimeouts.connectTimeOut = CONNECT_TIMEOUT_MILLIS;
        RBA_API.SetCommTimeouts(commTimeouts);
    }

    /**
     * On Android, returns false without acting unless the user asked for it, and with Bluetooth
     * even then. Otherwise the manager disconnects and reconnects the link.
     */
    public boolean disconnectAndConnectPinPad(boolean isUserInitiated) {
        if (!isUserInitiated && platformAndroid) {
            LOG.info("rbaWrapper.disconnectAndConnectPinPad: android platform do nothing");
            return false;
        }

        if (platformAndroid && this.connectivitySettings.isBluetooth()) {
            LOG.info("rbaWrapper.disconnectAndConnectPinPad: android platform with BT does nothing");
            return false;
        }

        final ERROR_ID errorID = IngenicoConnectionManager.INSTANCE.disconnectAndConnect(this, connectivitySettings, connections, configurationHelper);
        return errorID == ERROR_ID.RESULT_SUCCESS;
    }

    public static boolean isPlatformAndroid() {
        return platformAndroid;
    }

    public String getBluetoothName() {
        return this.bluetoothName;
    }

    public void setBluetoothName(String deviceName) {
        this.bluetoothName = deviceName;
    }

    /**
     * Reconciles the host's language with the reader's current language. Null returns a new object
     * with the current language and country, and UNKNOWN or UNSET is filled in from the
     * configuration. A different language is sent to the device, and the language it reports is
     * stored and returned; a matching language only has its country corrected. In two of these
     * cases the passed object is changed in place.
     */
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation llmClientLanguageInformation) {
        if (llmClientLanguageInformation == null) {
            llmClientLanguageInformation = new ECLLanguageInformation(configurationHelper.getTerminalConfiguration().getCurrentLanguageCode(), configurationHelper.getTerminalCountryCode());
            return llmClientLanguageInformation;
        }
        if (llmClientLanguageInformation.getLanguageCode() == ECLLanguageCode.UNKNOWN
                || llmClientLanguageInformation.getLanguageCode() == ECLLanguageCode.UNSET) {
            llmClientLanguageInformation.setLanguageCode(configurationHelper.getTerminalConfiguration().getCurrentLanguageCode());
            llmClientLanguageInformation.setCountryCode(configurationHelper.getTerminalCountryCode());
        } else if (llmClientLanguageInformation.getLanguageCode() != configurationHelper.getTerminalConfiguration().getCurrentLanguageCode()) {
            final ECLLanguageCode currentLanguage = IngenicoVariableCommands.setLanguage(this, llmClientLanguageInformation.getLanguageCode());
            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(currentLanguage);
            llmClientLanguageInformation = new ECLLanguageInformation(currentLanguage, configurationHelper.getTerminalCountryCode());
        } else if (llmClientLanguageInformation.getCountryCode() != configurationHelper.getTerminalCountryCode()){
            llmClientLanguageInformation.setCountryCode(configurationHelper.getTerminalCountryCode());
        }
        return llmClientLanguageInformation;
    }

    /**
     * Sends the reset only when the current and default languages differ, storing whatever
     * language the device reports; otherwise it returns the default without touching the device.
     */
    public ECLLanguageInformation resetCurrentLanguage() {
        ECLLanguageInformation languageInformation;
        final ECLLanguageCode defaultLanguage = configurationHelper.getTerminalConfiguration().getDefaultLanguageCode();
        if (defaultLanguage != configurationHelper.getTerminalConfiguration().getCurrentLanguageCode()) {
            final ECLLanguageCode newLanguage = IngenicoVariableCommands.resetCurrentLanguage(this);
            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(newLanguage);
            languageInformation = new ECLLanguageInformation(newLanguage, configurationHelper.getTerminalCountryCode());
        } else {
            languageInformation = new ECLLanguageInformation(defaultLanguage, configurationHelper.getTerminalCountryCode());
        }

        return languageInformation;
    }

    /**
     * Resets at once unless a card is inserted. An inserted card defers the reset to the REMOVED
     * card status, where the visitor clears the pending flag.
     */
    public void currentLanguageNotNeededAnymore() {
        if (CardStatusHolder.getCurrentCardStatus() != IngenicoCardStatus.INSERTED) {
            resetCurrentLanguage();
        } else {
            //reset language after returning to a safe state
            languageResetPending = true;
        }
    }

    public static String getRBAVersion() {
        return RBA_API.GetVersion();
    }

    /**
     * Gates the outside connect and disconnect notifications and the ready-mode command sent on
     * connect.
     */
    public void setAllowConnectionNotificationsForOutsideListeners(boolean allow) {
        this.connectionNotificationsEnabled = allow;
    }

    /**
     * Tells the connection listener that an INET connection is being made.
     */
    public void uponReconnectViaIP() {
        if (this.connectionListener != null) {
            this.connectionListener.uponConnectingDevice(ECLConnectionMethod.INET);
        }
    }

    /**
     * Non-IP settings return RESULT_ERROR_NOT_CONNECTED without checking.
     */
    ERROR_ID checkIpConnection() {
        if (this.connectivitySettings.isIPBased()) {
            return this.checkConnectedWithRetry(ERROR_ID.RESULT_SUCCESS);
        }

        return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
    }

    /**
     * Returns the given result on the first successful check, and RESULT_ERROR_NOT_CONNECTED after
     * three failed checks.
     */
    private ERROR_ID checkConnectedWithRetry(ERROR_ID result) {
        for (int i = 0; i < CONNECT_RETRY_COUNT; i++) {
            if (this.connectivitySettings.isConnected(CONNECTED_CHECK_TIMEOUT_MS)) {
                return result;
            }
        }

        return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
    }

    /**
     * fromName uses Enum.valueOf, so an unknown name throws IllegalArgumentException; allValues
     * returns a copy of the constants.
     */
    private enum ConnectionMode {
        NORMAL, RECONNECT_AFTER_UPDATE;

        public static ConnectionMode fromName(String connectionModeName) {
            return Enum.valueOf(ConnectionMode.class, connectionModeName);
        }

        public static ConnectionMode[] allValues() {
            return values().clone();
        }

    }

    /**
     * Visitor attached through the CommandDispatcher. It turns typed SDK responses into calls to
     * the wrapper's handlers, while several response types are accepted and ignored.
     */
    private class RbaMessageHandler extends ResponseVisitorAdapter {
        private final IngenicoRbaWrapper wrapper;

        RbaMessageHandler(IngenicoRbaWrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void visit(OfflineResponse response) {
        }

        /**
         * Card data is read through the wrapper only on SUCCESS; other exit statuses are mapped to
         * card-read errors.
         */
        @Override
        public void visit(IngenicoCardReadResult cardReadResult) {
            final IngenicoCardReadExitStatus exitStatus = cardReadResult.getExitStatus();

            if (exitStatus == IngenicoCardReadExitStatus.SUCCESS) {
                IngenicoCardReadResponse cardReadResponse = new IngenicoCardReadResponse();
                cardReadResponse.setCardData(cardReadResult.getCardData(this.wrapper));

                if (operationListener != null) {
                    operationListener.onCardReadDataAvailable(cardReadResponse);
                }
            } else if (operationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertCardReadErrorToWrapperError(exitStatus);
                operationListener.onCardReadFailure(wrapperError);
            }
        }

        /**
         * Every card status is stored first. On REMOVED, a deferred language reset runs and the
         * reader is put back into ready-to-start mode.
         */
        @Override
        public void visit(CardStatusResponse response) {
            CardStatusHolder.setCurrentCardStatus(response.getCardStatus());

            if (response.getCardStatus() == IngenicoCardStatus.REMOVED) {

                if (languageResetPending) {
                    languageResetPending = false;
                    resetCurrentLanguage();
                }

                IngenicoOperation.putCardReaderInReadyToStartMode(this.wrapper);
            }
        }

        @Override
        public void visit(HardResetResponse response) {
        }

        @Override
        public void visit(ResponseHandler response) {
        }

        @Override
        public void visit(SignatureResponse response) {
            handleSignatureCapture();
        }

        @Override
        public void visit(NumericInputResponse numericResponse) {
        }

        @Override
        public void visit(FormEntryResponse formEntryResponse) {
            handleAmountVerification();
        }

        @Override
        public void visit(PinEntryResponse numericResponse) {
            handlePinEntryForWrapper(this.wrapper);
        }

        /**
         * Ends the wait in discoverDevice.
         */
        @Override
        public void visit(DiscoverDevicesResponse discoverDevicesResponse) {
            signalResponseReceived();
        }

        /**
         * The default response is handled as an authorization request from the device.
         */
        @Override
        public void visit(IngenicoDefaultResponse defaultResponse) {
            dispatchAuthorizationRequest();
        }

        @Override
        public void visit(FileWriteResponse fileWriteResponse) {
            handleFileWriteStatus();
        }

        @Override
        public void visit(MenuResponse menuResponse) {

        }

        @Override
        public void visit(EmvTransactionInitiationResponse response) {

        }

        @Override
        public void visit(EmvAuthorizationResponse response) {

        }

        @Override
        public void visit(EmvAuthorizationRequestResponse response) {

        }

        @Override
        public void visit(EmvTransactionPreparationResponse response) {

        }

        @Override
        public void visit(EmvAuthorizationConfirmationResponse response) {

        }

        @Override
        public void visit(EmvStatusResponse response) {

        }

        @Override
        public void visit(EmvTerminalCapabilitiesResponse response) {

        }

        @Override
        public void visit(EmvTerminateResponse response) {

        }

        @Override
        public void visit(DispatchableResponse response) {

        }

    }
}
