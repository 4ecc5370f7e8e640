/*
 * Builds parameter maps for card reader commands and sends them through the device manager held by
 * the RuaDeviceManager singleton. Transaction commands go to the transaction manager with a
 * response handler wrapped by the connectivity helper, while configuration, key and contactless
 * calls go to the configuration manager with the plain handler. Each transaction method notifies
 * its optional listener right after the send call returns, not when the reader answers.
 * startCardReadTransaction turns a read request into a zero-amount sale with a P2 field.
 * processAuthorizationResponse maps issuer EMV tags into a complete-transaction request, replaces
 * the complete listener, and sends it.
 */
package com.fenterio.terminal.roam.operation;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.operation.listener.ContactlessListener;
import com.fenterio.terminal.roam.operation.listener.ErrorListener;
import com.fenterio.terminal.roam.operation.listener.CardReadListener;
import com.fenterio.terminal.roam.operation.listener.CompleteListener;
import com.fenterio.terminal.roam.operation.listener.DataListener;
import com.fenterio.terminal.roam.transaction.listener.PinListener;
import com.fenterio.terminal.roam.operation.listener.StartListener;
import com.fenterio.terminal.roam.transaction.listener.StatusListener;
import com.fenterio.terminal.roam.operation.listener.StopListener;
import com.fenterio.terminal.roam.configuration.AmountDol;
import com.fenterio.terminal.roam.configuration.ContactOnlineDol;
import com.fenterio.terminal.roam.configuration.ContactResponseDol;
import com.fenterio.terminal.roam.configuration.ContactlessOnlineDol;
import com.fenterio.terminal.roam.configuration.ContactlessResponseDol;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaCardReadRequest;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionRequest;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaSendCommandEmvCompleteTransactionRequest;
import com.fenterio.terminal.roam.dto.RuaSendCommandEmvTransactionDataRequest;
import com.fenterio.terminal.roam.dto.RuaSendCommandSubmitPublicKeyRequest;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for performing RUA actions.
 *
 */
public class RuaOperation {
	/**
	 * EMV tag key that isNrResponse reads from the authorization response.
	 */
	private static final String TAG_D1 = "D1";
	/**
	 * Compared case-insensitively with the D1 tag value, so "nr" also matches.
	 */
	private static final String NR_VALUE = "NR";

    private static final Logger LOG = LoggerFactory.getLogger(RuaOperation.class);

    // variables
    private DeviceResponseHandler responseHandler = null;
    /**
     * The single-argument constructor leaves this and configuration null, so an instance built
     * that way suits only calls that need neither: the configuration setters, key and AID calls,
     * and cancel.
     */
    private RuaConnectivityHelper connectivityHelper = null;
    /**
     * Supplies the transaction sequence counter; startCardReaderTransaction calls
     * nextSequenceNumber on it once per started transaction.
     */
    private RoamConfiguration configuration;
    private RuaErrorMapper errorMapper = new RuaErrorMapper();
	

    // listeners
    private StartListener startListener = null;
    private StopListener stopListener = null;
    private ErrorListener errorListener = null;
    private DataListener dataListener = null;
    private CompleteListener completeListener = null;
    private StatusListener statusListener = null;
    private CardReadListener cardReadListener = null;
    private PinListener pinListener = null;
    private ContactlessListener contactlessListener = null;

    /**
     * Constructor for creating an RUA operation.
     * 
     * @param responseHandler
     *            the handler for the response from RUA
     */
    public RuaOperation(DeviceResponseHandler responseHandler, RoamConfiguration configuration,
                        RuaConnectivityHelper connectivityHelper) {
        this.responseHandler = responseHandler;
        this.configuration = configuration;
        this.connectivityHelper = connectivityHelper;
    }

    public RuaOperation(DeviceResponseHandler responseHandler) {
        this(responseHandler, null, null);
    }

    /**
     * Setters for the listeners of this operation.
     */

    public void setStartListener(StartListener listener) {
        this.startListener = listener;
    }

    public void setStopListener(StopListener listener) {
        this.stopListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public void setCardReadListener(CardReadListener listener) {
        this.cardReadListener = listener;
    }

    public void setPinListener(PinListener listener) {
        this.pinListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }
    
    public void setContactlessListener(ContactlessListener listener) {
        this.contactlessListener = listener;
    }

	/**
	 * Send command to RUA to set the expected Amount DOL value.
	 *
	 * @param amountDol
	 *            the amount module which contains the expected value
	 */
	public void setConfigurationAmountDol(AmountDol amountDol) {
		LOG.info("[RUA] RuaOperation - setConfigurationAmountDol :: started");
		// Each configuration setter checks for a device manager first; when it is missing the call
		// only logs an error and returns without throwing.
		if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
			RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
					.setExpectedAmountDOL(amountDol.getValue());
		} else {
			LOG.error("[RUA] RuaOperation - setConfigurationAmountDol :: deviceManager not initialized!");
		}
	}

	/**
	 * Send command to RUA to set the expected contact EMV Online DOL value.
	 *
	 * @param dolValue
	 *            the contact online DOL module which contains the expected value
	 */
	public void setConfigurationOnlineDol(ContactOnlineDol dolValue) {
		LOG.info("[RUA] RuaOperation setConfigurationOnlineDol :: started");

		if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
			RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
					.setExpectedOnlineDOL(dolValue.getValue());
		} else {
			LOG.error("[RUA] RuaOperation - setConfigurationOnlineDol :: deviceManager not initialized!");
		}
	}

	/**
	 * Send command to RUA to set the expected contactless EMV Online DOL value.
	 *
	 * @param dolValue
	 *            the contactless Online DOL module which contains the expected
	 *            value
	 */
	public void setConfigurationContactlessOnlineDol(ContactlessOnlineDol dolValue) {
		LOG.info("[RUA] RuaOperation setConfigurationContactlessOnlineDol :: started");
		
		if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
			RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
					.setExpectedContactlessOnlineDOL(dolValue.getValue());
		} else {
			LOG.error("[RUA] RuaOperation - setConfigurationContactlessOnlineDol :: deviceManager not initialized!");
		}
	}

	/**
	 * Send command to RUA to set the expected contact EMV Response DOL value.
	 *
	 * @param dolValue
	 *            the contact Response DOL module which contains the expected
	 *            value
	 */
	public void setConfigurationResponseDol(ContactResponseDol dolValue) {
		LOG.info("[RUA] RuaOperation setConfigurationResponseDol :: started");
		
		if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
			RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
					.setExpectedResponseDOL(dolValue.getValue());
		} else {
			LOG.error("[RUA] RuaOperation - setConfigurationResponseDol :: deviceManager not initialized!");
		}
	}

	/**
	 * Send command to RUA to set the expected contactless EMV Response DOL value.
	 *
	 * @param dolValue
	 *            the contactless Response DOL module which contains the expected
	 *            value
	 */
	public void setConfigurationContactlessResponseDol(ContactlessResponseDol dolValue) {
		LOG.info("[RUA] RuaOperation setConfigurationContactlessResponseDol :: started");
		
		if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
			RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
					.setExpectedContactlessResponseDOL(dolValue.getValue());
		} else {
			LOG.error(
					"[RUA] RuaOperation - setConfigurationContactlessResponseDol :: deviceManager not initialized!");
		}
	}
	
	/**
	 * Enable/disable contactless transactions.
	 *
	 * @param enable
	 *            when true contactless is enabled, else it's disabled
	 */
	public void setConfigurationContactlessEnabled(boolean enable) {
		LOG.info("[RUA] RuaOperation setConfigurationContactlessEnabled :: started");
		
		if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
			// Both branches pass the unwrapped responseHandler, unlike the transaction commands,
			// which wrap it through the connectivity helper.
			if (enable)
				RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
						.enableContactless(responseHandler);
			else
				RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
						.disableContactless(responseHandler);
		} else {
			LOG.error("[RUA] RuaOperation - setConfigurationContactlessEnabled :: deviceManager not initialized!");
		}
	}

	/**
	 * Send command to RUA to start a card reader transaction.
	 *
	 * @param request
	 *            the card reader transaction request to use
	 */
    public void startCardReaderTransaction(RuaCardReaderTransactionRequest request) {
        // A null request does nothing at all: no command is sent and the start listener is not
        // notified.
        if (request != null) {
        	
			// The time and date strings are built from one Date instance taken here.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
			Date now = new Date();

			// Unlike the configuration setters, there is no null check here, so a missing device
			// manager throws when getType is called.
			DeviceType deviceType = RuaDeviceManager.getInstance().getDeviceManager().getType();
			
            EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
            parameters.put(Parameter.Command, Command.EMVStartTransaction);
            parameters.put(Parameter.TransactionCurrencyCode, "0840");
            // Each call advances the configuration's counter and formats it as eight uppercase hex
            // digits, for example 26 becomes "0000001A".
            parameters.put(Parameter.TransactionSequenceCounter, String.format("%08X", new Integer(configuration.nextSequenceNumber())));
            parameters.put(Parameter.TerminalApplicationVersionNumber, "0020");
            parameters.put(Parameter.TransactionType, "00");
			// The authorized amount goes out twice, as twelve decimal digits and as eight hex
			// digits; an amount of 1250 gives "000000001250" and "000004E2".
			parameters.put(Parameter.AmountAuthorizedNumeric,
					String.format("%012d", request.getAuthAmount().getAmount()));
			parameters.put(Parameter.AmountAuthorizedBinary, String.format("%08X",
					request.getAuthAmount().getAmount()));
            parameters.put(Parameter.AmountOtherNumeric, "000000000000");
            parameters.put(Parameter.AmountOtherBinary, "00000000");
            parameters.put(Parameter.TransactionCurrencyExponent, "02");
            // Date and time come from the same Date instance, so both strings describe the same
            // moment.
            parameters.put(Parameter.TransactionDate, dateFormat.format(now));

            parameters.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
            parameters.put(Parameter.TerminalCountryCode, "0840");
            parameters.put(Parameter.TerminalIdentification, "3030303030303030");
            // Default value; the RP750x, RP450c and RP350x branches below replace it, and any
            // other device type keeps it and gets no TerminalCapabilities entry.
            parameters.put(Parameter.AdditionalTerminalCapabilities, "6000008001");
            parameters.put(Parameter.POSEntryMode, "00");

			parameters.put(Parameter.TransactionTime, timeFormat.format(now));

            // terminal capabilities depend on the reader model
            if (DeviceType.RP750x == deviceType) {
                parameters.put(Parameter.TerminalCapabilities, "E0F8C8");
                parameters.put(Parameter.AdditionalTerminalCapabilities, "6000F0B001");
    			
			} else if (DeviceType.RP450c == deviceType) {
                // Only the RP450c branch sets the extra progress message flag.
                parameters.put(Parameter.ExtraProgressMessageFlag, "01");
                parameters.put(Parameter.TerminalCapabilities, "6028C8");
                parameters.put(Parameter.AdditionalTerminalCapabilities, "6000F00001");
    			
			} else if (DeviceType.RP350x == deviceType) {
                parameters.put(Parameter.TerminalCapabilities, "6028C8");
                parameters.put(Parameter.AdditionalTerminalCapabilities, "6000F00001");
			}

			parameters.put(Parameter.TerminalType, "22");
				
			parameters.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
			parameters.put(Parameter.DefaultValueForDDOL, "9F3704");
			// 05F5E100 = 100000000
			parameters.put(Parameter.OverallContactlessTransactionLimit, "05F5E100");

			// P2 is added only when the request carries one; startCardReadTransaction always sets
			// it through buildP2Field.
			if (request.getP2field() != null) {
				parameters.put(Parameter.P2Field, request.getP2field());
			}

			// Parameters are logged at debug level before sending, so they appear only when debug
			// logging is on.
			logParameters("[RuaOperation::startCardReaderTransaction] ", parameters);

            // The connectivity helper receives the parameter map together with the handler, so the
            // wrapped handler can associate the response with this command.
            RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager()
                    .sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(responseHandler,
                            parameters));
    		
    		// Notified right after sendCommand returns, before any response from the reader
    		// arrives.
    		if (startListener != null) {
                startListener.onCardProcessingStarted();
            }
        }
        
    }

	/**
	 * Send command to RUA to stop the card reader transaction.
	 *
	 * @param request
	 *            the card reader transaction stop request to use
	 */
    public void stopCardReaderTransaction(RuaCardReaderTransactionStopRequest request) {
        if (request != null) {
        	
        	// The stop command carries only the Command entry; nothing from the request is copied
        	// into it.
        	EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
            parameters.put(Parameter.Command, Command.EMVTransactionStop);
            logParameters("[RuaOperation::startCardReaderStopTransaction] ", parameters);

            RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager()
                    .sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(responseHandler,
                            parameters));
            
            if (stopListener != null) {
                stopListener.onStopStarted();
            }
        }
        
    }

	/**
	 * Cancel the last command sent to the card reader.
	 */
	public void cancelLastCommandOnCardReader() {
		LOG.info("[RUA] RuaOperation cancelLastCommandOnCardReader :: started");

		// No device manager check and no listener: the transaction manager's cancelLastCommand is
		// called directly.
		RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager()
				.cancelLastCommand();
	}

    private void logParameters(String text, EnumMap<Parameter, Object> parameters) {

    	// EnumMap iterates keys in the enum's declaration order, so the log order does not follow
    	// the order of the put calls.
    	for (Parameter parameter : parameters.keySet()) {
    		LOG.debug("{} : {} = {}", text, parameter, parameters.get(parameter));
		}

    }

	/**
	 * Send command to RUA with the EMV transaction data.
	 *
	 * @param request
	 *            the request to use
	 */
    public void sendCommandEmvTransactionData(RuaSendCommandEmvTransactionDataRequest request) {
    	EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
    	parameters.put(Parameter.Command, Command.EMVTransactionData);
    	// putAll runs after the Command entry is set, so a Command key in the request's map would
    	// replace EMVTransactionData.
    	parameters.putAll(request.getAllParameters());
    	logParameters("[RuaOperation::sendCommandEmvTransactionData] ", parameters);

    	RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager()
    			.sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(responseHandler,
    					parameters));
    	
    	// The data listener is told smartcard processing is under way as soon as the command has
    	// been handed to the transaction manager.
    	if (dataListener != null) {
    		dataListener.onSmartcardProcessing();
		}       
	}

	/**
	 * Send command to RUA to complete the transaction.
	 *
	 * @param request
	 *            the request to use
	 */
	public void sendCommandEmvCompleteTransaction(RuaSendCommandEmvCompleteTransactionRequest request) {
		EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
		parameters.put(Parameter.Command, Command.EMVCompleteTransaction);
		// As with transaction data, the request's parameters are copied after Command and can
		// override any entry already in the map.
		parameters.putAll(request.getAllParameters());
		logParameters("[RuaOperation::sendCommandEmvCompleteTransaction] ", parameters);

		RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager()
				.sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(responseHandler,
						parameters));

		// processAuthorizationResponse installs its own complete listener before calling this
		// method, so that listener is the one notified on that path.
		if (completeListener != null) {
			completeListener.onComplete();
		}
	}
	
	/**
	 * Send command to RUA to submit public key.
	 *
	 * @param request
	 *            the request to use
	 */
	public void sendCommandSubmitPublicKey(RuaSendCommandSubmitPublicKeyRequest request) {
		// The public key goes to the configuration manager with the unwrapped handler; no listener
		// is notified and there is no device manager check.
		RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager()
				.submitPublicKey(request.getPublicKey(), responseHandler);
	}

	/**
	 * Send command to RUA to clear the public keys.
	 */
	public void clearPublicKeys() {
		RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().clearPublicKeys(responseHandler);
	}

	/**
	 * Send command to RUA to clear the AIDS list values.
	 */
	public void clearAIDSList() {
		RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().clearAIDSList(responseHandler);
	}

	/**
	 * Returns true only when tag D1 is present and equals "NR" ignoring case; a missing tag gives
	 * false and "Nr" gives true.
	 */
	private boolean isNrResponse(RuaEmvAuthorizationResponse response) {
		String nrTag = response.getEmvTagValue(TAG_D1);
		if (nrTag == null) {
			return false;
		}

		return nrTag.equalsIgnoreCase(NR_VALUE);
	}

	/**
	 * Process the authorization response and complete the EMV transaction.
	 *
	 * @param authorizationResponse
	 *            the authorization response
	 * @param isSelectedExternalOnline
	 *            whether external online processing was selected
	 */
	public void processAuthorizationResponse(RuaEmvAuthorizationResponse authorizationResponse,
												boolean isSelectedExternalOnline) {
		RuaSendCommandEmvCompleteTransactionRequest request = new RuaSendCommandEmvCompleteTransactionRequest();

        // Without tag 89 in the response, the auth code falls back to twelve zero characters
        // rather than being left unset.
        if (authorizationResponse.hasEmvTag("89")) {
			request.setAuthCode(authorizationResponse.getEmvTagValue("89"));
		} else {
            request.setAuthCode("000000000000");
        }
        // When tag 8A is absent, no response code is set; when present, it is passed together with
        // the external-online flag and the NR check result.
        if (authorizationResponse.hasEmvTag("8A")) {
			request.setAuthResponseCode(authorizationResponse.getEmvTagValue("8A"), isSelectedExternalOnline,
					isNrResponse(authorizationResponse));
        }

		// Tags 91, 71 and 72 are optional and copied only when present, each into its own field of
		// the request.
		if (authorizationResponse.hasEmvTag("91")) {
			request.setIssuerAuthData(authorizationResponse.getEmvTagValue("91"));
		}

        if (authorizationResponse.hasEmvTag("71")) {
			request.setIssuerScript1(authorizationResponse.getEmvTagValue("71"));
        }
        if (authorizationResponse.hasEmvTag("72")) {
			request.setIssuerScript2(authorizationResponse.getEmvTagValue("72"));
        }
		
		// Replaces any complete listener set earlier by the caller; errors reported through it are
		// forwarded to the operation's error listener when one is set.
		setCompleteListener(new CompleteListener() {
			 
            @Override
            public void onError(RuaWrapperError error) {
				if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
 
            @Override
            public void onComplete() {
                if (errorListener != null) {
                }
            }
        });

		// Sending fires the complete listener installed just above, right after the command is
		// handed to the transaction manager.
		sendCommandEmvCompleteTransaction(request);
	}
	
	/**
     * Method to start a new generic CardRead transaction.
     */
    public void startCardReadTransaction(RuaCardReadRequest request) {
        
    	// The read is started as a sale dated now, so it goes through the same EMV start command
    	// and fixed terminal parameters as a payment.
    	RuaCardReaderTransactionRequest cardReaderrequest = new RuaCardReaderTransactionRequest(
                RuaTransactionType.SALE, new Date());
    	cardReaderrequest.setP2field(buildP2Field(request));
    	// A zero amount makes both amount strings all zeros, "000000000000" and "00000000"; the
    	// currency code sent stays the fixed value from startCardReaderTransaction, not this
    	// UNKNOWN currency.
    	cardReaderrequest.setAuthAmount(new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L));
    	
    	startCardReaderTransaction(cardReaderrequest);
    }

		/**
		 * Sets a bit for each disabled interface: bit 0 for smartcard, bits 1 and 3 for
		 * contactless, bit 2 for magstripe. With only smartcard enabled, the value is 2 | 8 | 4 =
		 * 14, giving "0E"; with every interface enabled it is "00", and with every interface
		 * disabled it is 15, giving "0F".
		 */
		private String buildP2Field(RuaCardReadRequest request) {
			int value = 0;
			if (!request.isSmartcardEnabled()) {
				value |= (1 << 0);
			}
			if (!request.isContactlessEnabled()) {
				value |= (1 << 1);
				value |= (1 << 3);
			}
			if (!request.isMagstripeEnabled()) {
				value |= (1 << 2);
			}

			// Two uppercase hex digits are enough because the highest possible value is 15.
			String fieldP2 = String.format("%02X", value);
			return fieldP2;
		}

}
