/*
 * Loads a resource file onto a terminal, reboots it, and then checks the configuration version the
 * terminal reports. start runs configure and then pollForDevice, which calls connect on a
 * scheduler thread every 10 seconds until the wrapper says a device is connected. Each connection
 * goes through the listener to handleConnected, and the state field chooses the step. In INITIAL
 * the download starts, and its success callback sets RECONNECT_AFTER_UPDATE_REBOOT, asks for a
 * reboot and polls again, so the next connection runs finishUpdate. finishUpdate compares the
 * version with CONFIG_VERSION, shows a prompt and beeps on a match, then exits the process. A
 * download error exits with status 1.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.EventCallbackHandler2;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelperProvider;
import com.fenterio.terminal.ingenico.IngenicoFileWriteListener;
import com.fenterio.terminal.ingenico.IngenicoFileWriteResult;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaInitalizationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.ConnectionRetryHelper;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.tms.FileDownloader;
import com.fenterio.terminal.ingenico.tms.IngenicoFileEncodingFormat;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FirmwareUpdater implements IngenicoRbaWrapperOperationListener {

    /**
     * Null until configure assigns it; both the polling task and connect dereference it.
     */
    private IngenicoRbaWrapper wrapper = null;
    private IngenicoOperation cardHolder = new IngenicoOperation(null);

    /**
     * Used only by finishUpdate to read the configuration version reported by the connected
     * device.
     */
    private IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

    private EventCallbackHandler2 store;

    /**
     * finishUpdate treats the update as successful only when the device reports exactly this text,
     * compared with String.equals, so case and every character must match.
     */
    private static final String CONFIG_VERSION = "IPP320_FENTERIO_US_EMV_011";

    /**
     * Replaced by a new executor on each pollForDevice call; handleConnected shuts down whichever
     * executor is current at that moment.
     */
    private ScheduledExecutorService scheduler = null;

    /**
     * Starts as INITIAL and changes only in rebootAndWait; nothing resets it, so after the reboot
     * every later connection would run finishUpdate.
     */
    private DeviceState state = DeviceState.INITIAL;

    private enum DeviceState {
        INITIAL, RECONNECT_AFTER_UPDATE_REBOOT
    }

    /**
     * An IngenicoRbaInitalizationException from configure is not caught and ends main.
     */
    public static void main(String[] args) throws IngenicoRbaInitalizationException {

        new FirmwareUpdater().start();

    }

    /**
     * configure must come before polling because the polling task dereferences the wrapper. The
     * first connection check runs 7 seconds after this call.
     */
    private void start() throws IngenicoRbaInitalizationException {

        configure();

        System.out.println("Waiting for Device to Connect... Please plug in device if need be.");
        this.pollForDevice(7);

    }

    /**
     * The same setup as the connector demo: French languages, Canada and Canadian dollars, then
     * USB CDC on port COM22. Here the connection callback goes to handleConnected, and both
     * disconnect callbacks are empty.
     */
    private void configure() throws IngenicoRbaInitalizationException {

        //
        // Create configuraton
        //
        IngenicoTerminalConfiguration terminalConfiguration = new IngenicoTerminalConfiguration(ECLLanguageCode.FRENCH, ECLLanguageCode.FRENCH, ECLCountryCode.CA, ECLCurrencyCode.CAD);

        //
        // Create the wrapper
        //
        wrapper = new IngenicoRbaWrapper(null, false, terminalConfiguration);

        //
        // Set the wrapper operation listener
        //
        wrapper.setWrapperOperationListener(this);

        //
        // Create our data store
        //
        store = new EventCallbackHandler2();

        //
        // Set the wrapper connection listener
        //
        wrapper.setWrapperConnectionListener(new IngenicoRbaWrapperConnectionListener() {

            @Override
            public void uponConnectingDevice(ECLConnectionMethod CONNECTION_METHOD) {

            }

            @Override
            public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectivitySettings) {

                // Passes the outer wrapper field, which is the same object this listener is
                // registered on, together with the reported device details.
                handleConnected(wrapper, deviceInformation);

            }

            @Override
            public void onDeviceConnectFailure(IngenicoRbaWrapperError wrapperError) {

                // Only prints the code; if polling is still running, the next scheduled run calls
                // connect again 10 seconds later.
                System.out.println("--- Connect Failure! " + wrapperError.getCode());

            }

            @Override
            public void onDeviceDisconnect() {

            }

            @Override
            public void onDeviceDisconnectForUpdate() {

            }

        });

        wrapper.setWrapperOperationListener(this);

        //
        // Set connectivity settings
        //
        wrapper.setConnectivitySettings(new UsbCdcConnectivitySettings(false, "COM22"));

    }

    /**
     * Runs a task on a new single-thread scheduler, first after initialDelay seconds and then 10
     * seconds after each run finishes. With pollForDevice(7), if the first run starts at 7 s and
     * its connect call returns at 9 s, the next run starts at about 19 s.
     */
    private void pollForDevice(int initialDelay) {

        scheduler = Executors.newSingleThreadScheduledExecutor();

        scheduler.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {

                System.out.println("Task Run...");

                // With scheduleWithFixedDelay, a task that throws is never run again. Throwing
                // here ends the polling once a device is connected, and the exception stays in the
                // discarded future instead of reaching any caller.
                if (wrapper.isDeviceConnected()) {

                    //
                    // NOTE: Use the streamlined approach to stop this thread
                    //
                    throw  new RuntimeException();

                }

                // Not connected yet, so another attempt is requested; the outcome comes back
                // through the connection listener, not through this task.
                connect();

            }

        }, initialDelay, 10, TimeUnit.SECONDS);

    }

    /**
     * Passes the given local file, the target name "TGZ030617.TGZ" and 8-bit encoding to
     * FileDownloader. Completion or failure is reported only through the supplied listener.
     */
    public void downloadFile(File fileName, IngenicoFileWriteListener fileWriteListener) {

        FileDownloader.downloadResourceFile(fileName, "TGZ030617.TGZ", IngenicoFileEncodingFormat.BIT_8, true, null, fileWriteListener);

    }

    public void connect() {

        this.wrapper.connect();

    }

    /**
     * The scheduler is shut down first so no further polling runs follow this connection; under
     * the default policy of a scheduled executor, shutdown stops periodic tasks from running
     * again.
     */
    private void handleConnected(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceInformation) {

        //
        // Disconnect from scheduled
        //
        scheduler.shutdown();

        // The state picks the step. On the first connection state is INITIAL, so the download
        // starts. After rebootAndWait has set RECONNECT_AFTER_UPDATE_REBOOT, the next connection
        // goes to finishUpdate. The enum has only these two values, so one branch always runs.
        if (state == DeviceState.INITIAL) {

            String message = String.format("Device Connected - %s :: Serial Number %s", deviceInformation.getDeviceModel(), deviceInformation.getSerialNumber());

            System.out.println(message);

            startDownload();

        } else if (state == DeviceState.RECONNECT_AFTER_UPDATE_REBOOT) {

            String message = String.format("Device RE-connected After Update - %s :: Serial Number %s", deviceInformation.getDeviceModel(), deviceInformation.getSerialNumber());

            System.out.println(message);

            finishUpdate(wrapper);

        }

    }

    /**
     * The local path is relative, so TGZ030617.TGZ must sit in the process's working directory.
     */
    private void startDownload() {

        this.downloadFile(new File("./TGZ030617.TGZ"), new IngenicoFileWriteListener() {

            @Override
            public void finishedSuccessfully() {

                // A successful write is the only path to the reboot and the second polling phase.
                rebootAndWait();

            }

            // On a write error the failure is printed and the process exits without rebooting.
            // Polling is already stopped.
            @Override
            public void finishedWithError(IngenicoFileWriteResult fileWriteResult) {

                System.out.println("ERROR!!  Resource file write failed.  Please rerun.  (Error: " + fileWriteResult.getErrorId() + ")");

                System.exit(1);

            }

            // Progress updates are ignored; only the final success or error callback drives the
            // flow.
            @Override
            public void onStatusUpdate(IngenicoFileWriteStatus status) {

            }

        });

    }

    /**
     * state is set before the reboot and before polling starts, so the connection after the reboot
     * goes to finishUpdate instead of starting the download again. A fresh scheduler is created
     * because handleConnected shut down the previous one. The first reconnect attempt runs 35
     * seconds after the reboot request, and later attempts follow at 10-second gaps.
     */
    private void rebootAndWait() {

        state = DeviceState.RECONNECT_AFTER_UPDATE_REBOOT;

        System.out.println("Download Completed.  Waiting for Device to Reboot...");

        wrapper.rebootDevice();

        this.pollForDevice(35);

    }

    /**
     * Reads the custom configuration version through the helper for the connected wrapper. A match
     * sends a prompt and a beep to the device; a mismatch prints the value received. Both branches
     * end by exiting the process with status 0.
     */
    private void finishUpdate(IngenicoRbaWrapper wrapper) {

        String confVersion = configHelper.getCustomConfigurationVersion(wrapper);

        // equals is called on the constant, so a null version falls into the else branch and
        // prints "null" instead of throwing.
        if (CONFIG_VERSION.equals(confVersion)) {

            System.out.println("SUCCESS!  You may now unplug the device...");

            //
            // Send a message to the device
            //
            StringBuilder builder = new StringBuilder(100)
                    .append("24.MSG.K3Z")
                    .append('\u001c')
                    .append("TPROMPTLINE1")
                    .append(',')
                    .append("You may disconnect me now : )");

            // The builder joins a fixed command text, the 0x1C separator character, then the
            // prompt name and the display text with a comma between them. The whole string goes to
            // the device in a single call through ConnectionRetryHelper.
            ConnectionRetryHelper.INSTANCE.executeByString(wrapper, builder.toString(), false);

            //
            // Send a beep notification
            //
            ArrayList<ParamData> paramDataList = new ArrayList<>();
            // Tone and time are both set to "2" as SET operations and sent together in one
            // M51_BEEP request.
            paramDataList.add(new ParamData(PARAMETER_ID.P51_REQ_TONE, "2", ParamOperationType.SET));
            paramDataList.add(new ParamData(PARAMETER_ID.P51_REQ_TIME, "2", ParamOperationType.SET));

            ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M51_BEEP, paramDataList, null);

        } else {

            System.out.println("ERROR!!  Please rerun.  (Received incorrect version value: " + confVersion);

        }

        // Ends the JVM whatever the version check found, which also stops any executor thread that
        // is still alive.
        System.exit(0);

    }

    /**
     * Every operation callback from here to the end of the class is empty. The update flow is
     * driven only by the connection listener and the file write listener.
     */
    @Override
    public void onCardReadDataAvailable(IngenicoCardReadResponse cardReadResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onCardReadFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse macValueCalculationResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onMacValueCalculationFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onSessionKeysLoadSuccess() {

        // TODO Auto-generated method stub

    }

    @Override
    public void onSessionKeysLoadFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onAmountVerificationFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onAuthorizationRequest(IngenicoAuthorizationRequest authorizationRequest) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse statusResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onDeviceStatusFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest authorizationRequest) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onFileWriteStatusUpdate(IngenicoFileWriteStatus fileWriteStatus, String message) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse keysUpdateResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onKeysUpdateFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onMacSessionKeyLoadSuccess() {

        // TODO Auto-generated method stub

    }

    @Override
    public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse macValueVerificationResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onMacValueVerificationFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onPinEntryDataAvailable(IngenicoPinEntryResponse pinEntryResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onPinEntryFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onPinSessionKeyLoadSuccess() {

        // TODO Auto-generated method stub

    }

    @Override
    public void onRebootDeviceFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onRebootDeviceStarting() {

        // TODO Auto-generated method stub

    }

    @Override
    public void onResetDeviceStateFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onResetDeviceStateSuccess() {

        // TODO Auto-generated method stub

    }

    @Override
    public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onShowPredefinedMessageSuccess() {

        // TODO Auto-generated method stub

    }

    @Override
    public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureResponse) {

        // TODO Auto-generated method stub

    }

    @Override
    public void onSignatureCaptureFailure(IngenicoRbaWrapperError wrapperError) {

        // TODO Auto-generated method stub

    }

}
