/*
 * Connects to a payment terminal over plain TCP and, once the connection callback fires, pushes
 * one file bundled on the classpath to the device through the RBA SDK's FILE_WRITE message, then
 * prints whether the SDK reported success. main builds the object, which fetches the shared
 * configuration helper, and startDemo runs configure before connect, so the wrapper, its listeners
 * and its connectivity settings exist before any connection attempt. Control reaches sendFile only
 * through the anonymous connection listener's onDeviceConnect, so nothing is sent if the
 * connection fails. The class is also the wrapper's operation listener; those callbacks are mostly
 * empty, and the session-key ones only log the helper's state.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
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
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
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
import com.alnolix.rba_sdk.Comm_Timeout;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoFileSenderDemo implements IngenicoRbaWrapperOperationListener {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoFileSenderDemo.class);
    /**
     * Null until configure assigns it; connect dereferences it, so calling connect before
     * configure throws NullPointerException.
     */
    private IngenicoRbaWrapper wrapper = null;
	private EventCallbackHandler2 transactionDemo;
	private IngenicoOperation keyStore = new IngenicoOperation(null);

    /**
     * Fetched once in the constructor and read only by the session-key callbacks, which log its
     * loaded flags and whether each key is non-null.
     */
    private IngenicoConfigurationHelper configurationHelper;
	
	/**
	 * Any IngenicoRbaInitalizationException declared by configure propagates out of main uncaught.
	 */
	public static void main(String[] args) throws IngenicoRbaInitalizationException {
		new IngenicoFileSenderDemo().startDemo();
	}
	
	public IngenicoFileSenderDemo() {
		configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
	}
	/**
	 * No file is sent here; sendFile is reached only later, from the connect callback registered
	 * in configure.
	 */
	private void startDemo() throws IngenicoRbaInitalizationException {
		configure();
		connect();
	}
	
	private void configure() throws IngenicoRbaInitalizationException {
		IngenicoTerminalConfiguration terminalConfiguration = new IngenicoTerminalConfiguration(ECLLanguageCode.FRENCH,
				ECLLanguageCode.FRENCH, ECLCountryCode.CA, ECLCurrencyCode.CAD);
		// The wrapper is built from the French, Canada and CAD terminal configuration, then its
		// operation and connection listeners are attached, all before connect is ever called.
		wrapper = new IngenicoRbaWrapper(null, false, terminalConfiguration);
		wrapper.setWrapperOperationListener(this);
        
        transactionDemo = new EventCallbackHandler2();
        //Handling wrapper Connection events
        wrapper.setWrapperConnectionListener(new IngenicoRbaWrapperConnectionListener() {
			
			@Override
			public void uponConnectingDevice(ECLConnectionMethod connectionMethod) {
			}

			
			@Override
			public void onDeviceDisconnectForUpdate() {
			}

			
			@Override
			public void onDeviceDisconnect() {
				System.out.println("--- Disconnected!");
			}

			
			@Override
			public void onDeviceConnectFailure(IngenicoRbaWrapperError e) {
				// A failed connect prints only the error code; sendFile is not reached on this
				// path.
				System.out.println("--- Connect Failure! " + e.getCode());
			}

			
			@Override
			public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectivitySettings) {
				System.out.println("--- Connected!");
				// onDeviceConnected calls sendFile directly within this callback, so the callback
				// does not return until ProcessMessage in sendFile has returned.
				onDeviceConnected();			
			}
		});
		
		wrapper.setWrapperOperationListener(this);
		// Plain TCP with encryption scheme NONE. This must be set before connect(), which
		// startDemo guarantees. The host is the setting ingenico.demo.host, this machine unless given.
		wrapper.setConnectivitySettings(new InetConnectivitySettings(new ECLInetAddress(System.getProperty("ingenico.demo.host", "127.0.0.1"), 12000, ECLEncryptionScheme.NONE)));
	}
	
	public void sendFile() {
		String filePath = null;
		// The leading slash makes this an absolute classpath lookup from the root, not relative to
		// IngenicoRbaWrapper's package, so the file must sit under that folder at the classpath
		// root.
		URL fileUrl = (IngenicoRbaWrapper.class).getResource("/ipp320_0840/R04200004B3.OGZ"); 
        try { 
        	// The SDK parameter below takes an OS file name, so the URL is turned into a local
        	// path; on URISyntaxException the message is printed, filePath stays null and the
        	// remaining steps still run with it.
        	filePath = Paths.get(fileUrl.toURI()).toFile().getPath(); 
        } catch (URISyntaxException e) { 
        		System.out.println("URISyntaxException :: " + e.getMessage());
        }
        
		System.out.println("Resource File Path :: " + filePath);
		
		//Indicate to SDK not to unpack the file
		 RBA_API.SetParam(PARAMETER_ID.P62_REQ_UNPACK_FLAG, "0"); 
	     //This is needed to indicate to SDK to use fast download
	     RBA_API.SetParam(PARAMETER_ID.P62_REQ_FAST_DOWNLOAD, "1");
	     //This is needed to indicate to SDK the encoding format
	     RBA_API.SetParam(PARAMETER_ID.P62_REQ_ENCODING_FORMAT, "8");
	     //Last message timeout in seconds
	     RBA_API.SetParam(PARAMETER_ID.P62_REQ_LAST_MESSAGE_TIMEOUT_SEC, "300");
	    
	     //Communication timeouts for the transfer
	     Comm_Timeout timeouts = new Comm_Timeout();
	     // Both send and receive timeouts are 6000 and are handed to the SDK before
	     // ProcessMessage, so they are in place for the FILE_WRITE exchange.
	     timeouts.sendTimeOut = 6000;
	     timeouts.receiveTimeOut = 6000;
	     RBA_API.SetCommTimeouts(timeouts);
		 
	     //Local file path and target file name
	     RBA_API.SetParam(PARAMETER_ID.P62_REQ_OS_FILE_NAME, filePath);
	     // The device-side name is the same as the resource's own file name, while the local path
	     // above is wherever the resource resolves on this machine.
	     RBA_API.SetParam(PARAMETER_ID.P62_REQ_FILE_NAME, "R04200004B3.OGZ");

        // The default log level is INFO while the write runs and TRACE after it returns, whatever
        // the result, since the second call follows unconditionally.
        RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_INFO);
        // FILE_WRITE is processed only after every request parameter and timeout above is in
        // place; the returned ERROR_ID is the sole outcome this method sees.
        ERROR_ID eRet = RBA_API.ProcessMessage(MESSAGE_ID.FILE_WRITE);
        RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);

        // Only RESULT_SUCCESS counts as sent; any other ERROR_ID is printed next to the path.
        if (eRet == ERROR_ID.RESULT_SUCCESS)
        {
            System.out.println("Successfully Sent " + filePath);
        }
        else
        {
            System.out.println("Failed to Send " + filePath + " with Error = " + eRet);
        }

	}

	
	public void connect() {
		wrapper.connect();
	}
	
	
	
	private void onDeviceConnected() {	
		sendFile();
	}

	/**
	 * Left empty, so status updates the wrapper may send during a file write are not shown; the
	 * printed result comes from ProcessMessage alone.
	 */
	@Override
	public void onFileWriteStatusUpdate(IngenicoFileWriteStatus ingenicoFileWriteStatus, String s) {

	}

	@Override
	public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse ingenicoAmountVerificationResponse) {

	}

	@Override
	public void onAmountVerificationFailure(IngenicoRbaWrapperError error) {

	}

	@Override
	public void onAuthorizationRequest(IngenicoAuthorizationRequest ingenicoAuthorizationRequest) {

	}

	@Override
	public void onCardReadDataAvailable(IngenicoCardReadResponse ingenicoCardReadResponse) {
		// Only a marker line is logged; the response content is not read.
		logger.info("-- onCardReadDataAvailable -- ");
	}

	@Override
	public void onCardReadFailure(IngenicoRbaWrapperError error) {
		logger.info("-- onCardReadFailure -- " + error.toString());
	}

	@Override
	public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse ingenicoDeviceStatusResponse) {

	}

	@Override
	public void onDeviceStatusFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {

	}

	@Override
	public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest ingenicoEmvAuthorizationRequest) {

	}

	@Override
	public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse ingenicoKeysUpdateResponse) {

	}

	@Override
	public void onKeysUpdateFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {

	}

	@Override
	public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse ingenicoMacValueCalculationResponse) {
		// Logs the MAC value taken from the response at INFO; the failure callback below logs the
		// error at ERROR.
		logger.info("MAC Value == {}", ingenicoMacValueCalculationResponse.getMacValue());
	}

	@Override
	public void onMacValueCalculationFailure(IngenicoRbaWrapperError error) {
		logger.error("MAC Value Calculation ERROR == {}", error);
	}

	@Override
	public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse ingenicoMacValueVerificationResponse) {

	}

	@Override
	public void onMacValueVerificationFailure(IngenicoRbaWrapperError error) {

	}

	@Override
	public void onPinEntryDataAvailable(IngenicoPinEntryResponse ingenicoPinEntryResponse) {

	}

	@Override
	public void onPinEntryFailure(IngenicoRbaWrapperError error) {

	}

	@Override
	public void onRebootDeviceFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {

	}

	@Override
	public void onRebootDeviceStarting() {

	}

	@Override
	public void onResetDeviceStateFailure(IngenicoRbaWrapperError error) {

	}

	@Override
	public void onResetDeviceStateSuccess() {

	}

	@Override
	public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError error) {

	}

	@Override
	public void onShowPredefinedMessageSuccess() {

	}

	@Override
	public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse) {

	}

	@Override
	public void onSignatureCaptureFailure(IngenicoRbaWrapperError error) {

	}

	@Override
	public void onSessionKeysLoadSuccess() {
        logger.info("onSessionKeysLoadSuccess");
        // Each key is checked two ways, the helper's loaded flag and whether its getter returns
        // non-null, and only those booleans reach the log, never a key value.
        logger.info("isPinSessionKeyLoaded?  {}", configurationHelper.isPinSessionKeyLoaded());
        logger.info("PIN SessionKey present == {}", configurationHelper.getPinSessionKey() != null);
        
        logger.info("isMacSessionKeyLoaded?  {}", configurationHelper.isMacSessionKeyLoaded());
        logger.info("MAC SessionKey present == {}", configurationHelper.getMacSessionKey() != null);
	}

	@Override
	public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
        // After the error, the same four booleans are logged as on success, so a partial result
        // shows, for example PIN loaded true with MAC loaded false.
        logger.error("onSessionKeysLoadFailure :: {}", error);
        logger.info("isPinSessionKeyLoaded?  {}", configurationHelper.isPinSessionKeyLoaded());
        logger.info("PIN SessionKey present == {}", configurationHelper.getPinSessionKey() != null);
        
        logger.info("isMacSessionKeyLoaded?  {}", configurationHelper.isMacSessionKeyLoaded());
        logger.info("MAC SessionKey present == {}", configurationHelper.getMacSessionKey() != null);
	}

	@Override
	public void onPinSessionKeyLoadSuccess() {

	}

	@Override
	public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        // Only the error is logged; unlike the combined callbacks, helper state is not reported
        // for a single-key failure.
        logger.error("onPinSessionKeyLoadFailure :: {}", ingenicoRbaWrapperError);
	}

	@Override
	public void onMacSessionKeyLoadSuccess() {

	}

	@Override
	public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
        logger.error("onMacSessionKeyLoadFailure :: {}", ingenicoRbaWrapperError);
    }
}
