/*
 * Connects to a payment terminal over a USB CDC port and, once connected, starts one RETURN
 * transaction for a fixed CAD amount through the wrapper's default transaction flow, printing flow
 * status and the EMV authorization request's tags. main builds the object, which fetches the
 * configuration helper; startDemo then runs configure, which creates the wrapper and registers
 * both listeners and the port settings, before connect. Control reaches runTransaction only from
 * the connect callback, and the flow listener it installs supplies session keys when the flow
 * asks. Of this class's operation callbacks, only the MAC and session-key ones do anything, and
 * they only log.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelperProvider;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaInitalizationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoTransactionDemo implements IngenicoRbaWrapperOperationListener {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoTransactionDemo.class);
	/**
	 * Null until configure assigns it; connect, runTransaction and the flow's session-key handler
	 * all dereference it, so configure must run first.
	 */
	private IngenicoRbaWrapper wrapper = null;
    private IngenicoConfigurationHelper configurationHelper;
	
	/**
	 * An IngenicoRbaInitalizationException declared by configure propagates out of main uncaught.
	 */
	public static void main(String[] args) throws IngenicoRbaInitalizationException {
		new IngenicoTransactionDemo().startDemo();
	}
	
	/**
	 * The helper is read only by the session-key callbacks, to log loaded flags and key presence.
	 */
	public IngenicoTransactionDemo() {
		configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
	}
	/**
	 * The transaction is not started here; it begins only once the connect callback registered in
	 * configure fires.
	 */
	private void startDemo() throws IngenicoRbaInitalizationException {
		configure();
		connect();
	}
	
	private void configure() throws IngenicoRbaInitalizationException {
		// English for both language slots, Canada and CAD; the transaction amount in
		// runTransaction is built in CAD as well.
		IngenicoTerminalConfiguration terminalConfiguration = new IngenicoTerminalConfiguration(ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH, ECLCountryCode.CA, ECLCurrencyCode.CAD);
		// Listeners and connectivity settings are attached to this wrapper right after
		// construction, all before connect is called.
		wrapper = new IngenicoRbaWrapper(null, false, terminalConfiguration);
		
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
				// A failed connect prints only the error code; runTransaction is not reached on
				// this path.
				System.out.println("--- Connect Failure! " + e.getCode());
			}

			
			@Override
			public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectivitySettings) {
				System.out.println("--- Connected!");
				// runTransaction runs within this callback and ends in a 60000 ms sleep, so this
				// callback does not return for about a minute after the flow starts unless
				// interrupted.
				onDeviceConnected();			
			}
		});
		
		wrapper.setWrapperOperationListener(this);
        
		// The port name is fixed, so the demo reaches only a terminal on COM22.
		wrapper.setConnectivitySettings(new UsbCdcConnectivitySettings(false, "COM22"));
}
	
	
	/**
	 * Relies on configure having set wrapper; the transaction follows from the connect callback,
	 * not from this call.
	 */
	public void connect() {
		wrapper.connect();
	}
	
	private void onDeviceConnected() {
		 runTransaction();
	}

	
	 private void runTransaction() {
	        // The flow comes from the wrapper's factory and is given the wrapper, its listener and
	        // its properties before startTransaction, which is called last.
	        DefaultTransactionFlow flow = wrapper.getTransactionFlowFactory().getDefaultTransactionFlow();
	        flow.setIngenicoRbaWrapper(wrapper);
	        flow.setTransactionFlowListener(new IngenicoDefaultTransactionFlowListener() {
	            @Override
	            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
	                // Each status the flow reports is printed through its toString; this is the
	                // only progress output besides completion, failure and the auth request dump.
	                System.out.println("onStatusUpdate: " + status.toString());
	            }

	            @Override
	            public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse response) {

	            }

	            @Override
	            public void onIgnoredEmvTransactionStart() {

	            }

	            @Override
	            public void onIgnoredEmvTransactionEnd() {

	            }

	            @Override
	            public void onIgnoredAuthResponse() {

	            }

	            @Override
	            public void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason) {

	            }

	            @Override
	            public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureResponse) {

	            }

	            @Override
	            public void onEmvTransactionCompleted() {
	                System.out.println("onEmvTransactionCompleted!");
	            }

	            @Override 
	            public void onEmvTransactionFailed(IngenicoRbaWrapperError error) {
	                // Only the error code is printed; no retry or cleanup follows.
	                System.out.println("onEmvTransactionFailed: " + error.getCode());
	            }

	            @Override
	            public void onLanguageChangedOnCardReader(ECLLanguageInformation deviceLanguage) {

	            }

	            @Override
	            public void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> missingSessionKeys) {
	            	// The set of missing keys is not consulted: each call builds the same request
	            	// from two fixed strings and asks the wrapper to load them, so every request
	            	// offers identical keys.
	            	IngenicoSessionKeysLoadRequest sessionKeyLoadRequest = new IngenicoSessionKeysLoadRequest(
	            			"0000000011111111", "1E46EBF680997ppp");
	            	
	        		// This class is the wrapper's operation listener, registered in configure, and
	        		// its session-key callbacks log the helper's flags and key presence.
	        		wrapper.loadSessionKeys(sessionKeyLoadRequest);
	            }

	            @Override
	            public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest authRequest) {
	                System.out.println("onEmvAuthRequestDataAvailable...");
	                // The TLV data is split into EMV and non-EMV tags, each listed and printed
	                // with its value; a tag T with value V prints as a tab then [T] :: [V].
	                IngenicoTlvData tlvData = authRequest.getTlvData();

	                System.out.println("onEmvAuthRequestDataAvailable...");
	                System.out.println("onEmvAuthRequestDataAvailable :: EMV TLV Data");
	                // Each value is looked up by its tag, so an empty tag list prints just the
	                // header line.
	                for (String tag : tlvData.getEmvTags()) {
	                    System.out.println(String.format("\t[%s] :: [%s]", tag, tlvData.getEmvTagValue(tag)));
	                }

	                System.out.println("onEmvAuthRequestDataAvailable :: Non-EMV TLV Data");
	                // Non-EMV tags use their own value lookup and are printed in the same
	                // bracketed format as the EMV ones.
	                for (String tag : tlvData.getNonEmvTags()) {
	                    System.out.println(String.format("\t[%s] :: [%s]", tag, tlvData.getNonEmvTagValue(tag)));
	                }
	            }

	            @Override
	            public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation emvAuthConfirmation) {

	            }

	            @Override
	            public void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest authRequest) {

	            }
	        });

	        //set flow properties
	        IngenicoTransactionFlowProperties flowProperties = new IngenicoTransactionFlowProperties();
	        // Type, base amount and gratuity choice are all set on the properties before
	        // startTransaction receives them; gratuity is off, and the gratuity callback above is
	        // empty.
	        flowProperties.setTransactionType(IngenicoTransactionType.RETURN);
	        flowProperties.setTransactionBaseAmount(new ECLMoney(ECLCurrencyCode.CAD, 100L));
	        flowProperties.setUseGratuityFlow(false);

	        flow.startTransaction(flowProperties);

	        try {
				// Keeps this method, and so the connect callback, from returning for 60000 ms
				// after the flow starts; an interrupt ends the wait early with only a printed
				// stack trace.
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	    }

	/**
	 * Empty: this class prints card and EMV data only through the flow listener in runTransaction.
	 */
	@Override
	public void onCardReadDataAvailable(IngenicoCardReadResponse ingenicoCardReadResponse) {
		
	}

	@Override
	public void onCardReadFailure(IngenicoRbaWrapperError error) {
		
	}

	/**
	 * Empty, as this class issues no file write; file-write status updates are ignored.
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
		// Logs the MAC value from the response at INFO; the failure callback below logs the error
		// at ERROR.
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

	/**
	 * Logs both keys' loaded flags and presence after a combined load succeeds.
	 */
	@Override
	public void onSessionKeysLoadSuccess() {
        logger.info("onSessionKeysLoadSuccess");
        // Each key is checked two ways, the helper's loaded flag and whether its getter returns
        // non-null, and only those booleans are logged, never a key value.
        logger.info("isPinSessionKeyLoaded?  {}", configurationHelper.isPinSessionKeyLoaded());
        logger.info("PIN SessionKey present? {}", configurationHelper.getPinSessionKey() != null);
        
        logger.info("isMacSessionKeyLoaded?  {}", configurationHelper.isMacSessionKeyLoaded());
        logger.info("MAC SessionKey present? {}", configurationHelper.getMacSessionKey() != null);

	}

	@Override
	public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
        // After the error, the same four booleans are logged as on success, so a partial load
        // shows, for example PIN loaded true with MAC loaded false.
        logger.error("onSessionKeysLoadFailure :: {}", error);
        logger.info("isPinSessionKeyLoaded?  {}", configurationHelper.isPinSessionKeyLoaded());
        logger.info("PIN SessionKey present? {}", configurationHelper.getPinSessionKey() != null);
        
        logger.info("isMacSessionKeyLoaded?  {}", configurationHelper.isMacSessionKeyLoaded());
        logger.info("MAC SessionKey present? {}", configurationHelper.getMacSessionKey() != null);
	}

	@Override
	public void onPinSessionKeyLoadSuccess() {
        // Reports only the PIN key's flag and presence; the MAC pair is logged by
        // onMacSessionKeyLoadSuccess.
        logger.info("onPinSessionKeyLoadSuccess");
        logger.info("isPinSessionKeyLoaded?  {}", configurationHelper.isPinSessionKeyLoaded());
        logger.info("PIN SessionKey present? {}", configurationHelper.getPinSessionKey() != null);
	}

	@Override
	public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
		// Only the error is logged; unlike onSessionKeysLoadFailure, helper state is not reported
		// here.
		logger.error("onPinSessionKeyLoadFailure :: {}", ingenicoRbaWrapperError);
 	}

	@Override
	public void onMacSessionKeyLoadSuccess() {
       logger.info("onMacSessionKeyLoadSuccess");
       // Mirrors the PIN callback for the MAC key: its loaded flag and whether a non-null key is
       // held, never the key itself.
       logger.info("isMacSessionKeyLoaded?  {}", configurationHelper.isMacSessionKeyLoaded());
       logger.info("MAC Session Key present? {}", configurationHelper.getMacSessionKey() != null);
	}

	@Override
	public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
		logger.error("onMacSessionKeyLoadFailure :: {}", ingenicoRbaWrapperError);
	}
}
