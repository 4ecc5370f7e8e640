/*
 * Connects to a payment terminal over a USB CDC serial port and, once connected, starts a device
 * update if the wrapper reports the firmware is not current. main creates an instance and start
 * runs configure, then connect. configure must run first, because connect dereferences the wrapper
 * field, which stays null until configure assigns it. When the wrapper reports a connection, the
 * connection listener calls onConnected, which runs checkFirmware. As the operation listener, the
 * class logs card-read, MAC and session-key results, and the rest of its callbacks do nothing.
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
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceConnector implements IngenicoRbaWrapperOperationListener {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceConnector.class);

    /**
     * Null until configure builds the wrapper, so calling connect or checkFirmware before
     * configure throws NullPointerException.
     */
    private IngenicoRbaWrapper wrapper = null;
    private IngenicoOperation cardHolder = new IngenicoOperation(null);

    /**
     * Taken from the provider when the object is built and read only by the two session-key
     * callbacks, which ask whether each key is loaded.
     */
    private IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

    private EventCallbackHandler2 store;

    /**
     * An IngenicoRbaInitalizationException raised while configure runs is not caught and ends
     * main.
     */
    public static void main(String[] args) throws IngenicoRbaInitalizationException {

        new DeviceConnector().start();

    }

    /**
     * The order is required: configure creates the wrapper and registers both listeners, so the
     * connection callback is in place before connect starts an attempt.
     */
    private void start() throws IngenicoRbaInitalizationException {

        configure();
        connect();

    }

    /**
     * Builds the wrapper with French for both language settings, Canada and Canadian dollars. It
     * registers this object for operation events and an anonymous listener for connection events,
     * then sets USB CDC connectivity on port COM22. Nothing here opens the connection; start does
     * that afterwards through connect.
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

            // No action is taken while a connection attempt is in progress.
            @Override
            public void uponConnectingDevice(ECLConnectionMethod CONNECTION_METHOD) { }

            // The device information and settings passed in are not used; a connection only prints
            // a line and moves on to the firmware check.
            @Override
            public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectivitySettings) {

                System.out.println("--- Connected!");

                onConnected();

            }

            // Prints only the error code, and nothing in this class starts another connection
            // attempt after a failure.
            @Override
            public void onDeviceConnectFailure(IngenicoRbaWrapperError wrapperError) {

                System.out.println("--- Connect Failure! " + wrapperError.getCode());

            }

            @Override
            public void onDeviceDisconnect() {

                System.out.println("--- Disconnected!");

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
     * Asks the wrapper whether the device is current and calls doDeviceUpdate only when the answer
     * is false. For an up-to-date device nothing is logged and nothing is sent. Within this class
     * it is reached only through onConnected.
     */
    public void checkFirmware() {

        if (!this.wrapper.isUpToDate()) {

            LOG.info("-- device NOT up to date -- ");

            this.wrapper.doDeviceUpdate();

        }

    }

    /**
     * Starts a connection through the wrapper, and the result arrives later in the connection
     * listener instead of as a return value. configure must already have run.
     */
    public void connect() {

        this.wrapper.connect();

    }

    /**
     * Connects the connection listener to the firmware check, so every reported connection repeats
     * the up-to-date check.
     */
    private void onConnected() {

        checkFirmware();

    }

    /**
     * Logs only that the event happened; the card data in the response is not read.
     */
    @Override
    public void onCardReadDataAvailable(IngenicoCardReadResponse cardReadResponse) {

        LOG.info("-- onCardReadDataAvailable -- ");

    }

    /**
     * The error is turned into text with an explicit toString call, so a null error would throw
     * NullPointerException here, unlike the placeholder logging in the handlers below.
     */
    @Override
    public void onCardReadFailure(IngenicoRbaWrapperError wrapperError) {

        LOG.info("-- onCardReadFailure -- " + wrapperError.toString());

    }

    /**
     * The MAC value goes into the log through an SLF4J placeholder, so a null value prints as
     * "null" instead of failing.
     */
    @Override
    public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse macValueCalculationResponse) {

        LOG.info("MAC Value == {}", macValueCalculationResponse.getMacValue());

    }

    /**
     * The error object is passed as a placeholder argument, so its toString supplies the text.
     */
    @Override
    public void onMacValueCalculationFailure(IngenicoRbaWrapperError wrapperError) {

        LOG.error("MAC Value Calculation ERROR == {}", wrapperError);

    }

    @Override
    public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError wrapperError) {

        LOG.error("onMacSessionKeyLoadFailure :: {}", wrapperError);

    }

    @Override
    public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError wrapperError) {

        LOG.error("onPinSessionKeyLoadFailure :: {}", wrapperError);

    }

    /**
     * Logs whether each session key is now loaded according to the configuration helper. The key
     * values are never written; a fixed placeholder text stands in for each one.
     */
    @Override
    public void onSessionKeysLoadSuccess() {

        LOG.info("onSessionKeysLoadSuccess");

        LOG.info(	"isPinSessionKeyLoaded?  {}", configHelper.isPinSessionKeyLoaded());
        LOG.info(	"PIN SessionKey == <redacted>");

        LOG.info(	"isMacSessionKeyLoaded?  {}", configHelper.isMacSessionKeyLoaded());
        LOG.info(	"MAC SessionKey == <redacted>");

    }

    /**
     * After a failure the same two flags are logged, which shows whether one of the two keys
     * loaded even though the combined load failed.
     */
    @Override
    public void onSessionKeysLoadFailure(IngenicoRbaWrapperError wrapperError) {

        LOG.error("onSessionKeysLoadFailure :: {}", wrapperError);

        LOG.info(	"isPinSessionKeyLoaded?  {}", configHelper.isPinSessionKeyLoaded());
        LOG.info(	"PIN SessionKey == <redacted>");

        LOG.info(	"isMacSessionKeyLoaded?  {}", configHelper.isMacSessionKeyLoaded());
        LOG.info(	"MAC SessionKey == <redacted>");

    }

    /**
     * Every override from here to the end of the class has an empty body and exists only to meet
     * the listener interface.
     */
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
