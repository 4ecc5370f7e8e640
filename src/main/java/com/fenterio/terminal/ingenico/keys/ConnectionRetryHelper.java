package com.fenterio.terminal.ingenico.keys;

import com.fenterio.terminal.ingenico.IngenicoConnectionManager;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.TagParamData;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.List;

/**
 * Connect Retry Helper
 *
 */
public class ConnectionRetryHelper {

	/**
	 * Shared single instance. The constructor is private, so every caller goes through this one
	 * object.
	 */
	public static final ConnectionRetryHelper INSTANCE = new ConnectionRetryHelper();
	
	
	/**
	 * Default private constructor
	 */
	private ConnectionRetryHelper() {
		// do nothing
	}
	
	/**
	 * Executes a message and decides if a connect/retry operation is needed
	 * 
	 * @param wrapper the wrapper
	 * @param msgId the message id
	 * @param parameters the parameters
	 * @param tagParameters the tag parameters
	 * @param allowRetry allow retry flag
	 * @return execution ERROR_ID
	 */
	public ERROR_ID executeWithRetry(IngenicoRbaWrapper wrapper, MESSAGE_ID msgId, List<ParamData> parameters, List<TagParamData> tagParameters, boolean allowRetry) {
		
		ERROR_ID rba_error;
		
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			wrapper.setAllowConnectionNotificationsForOutsideListeners(false);
		}
		
		// try to execute our operation..
		rba_error = IngenicoConnectionManager.INSTANCE.processMessageWithParams(msgId, parameters, tagParameters);
		
		// if the operation fails, then attempt to connect/retry
		if (allowRetry && wrapper != null) {
			boolean retry = false;
			// Only I/O, timeout and not-connected errors cause a reconnect. Any other result is
			// returned unchanged.
			switch (rba_error) {
				case RESULT_ERROR_IO_COMMUNICATION:
				case RESULT_ERROR_TIMEOUT: 
				case RESULT_ERROR_NOT_CONNECTED:
						retry = wrapper.disconnectAndConnectPinPad(true);
					break;
			}

			
			// There is at most one resend. If the reconnect fails, the first error is kept.
			if (retry) {
				rba_error = IngenicoConnectionManager.INSTANCE.processMessageWithParams(msgId, parameters, tagParameters);
			}
		}
		
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			wrapper.setAllowConnectionNotificationsForOutsideListeners(true);
			
			// On IP-based links, any final failure leaves the connection closed, including the
			// error from the resend.
			if (rba_error != ERROR_ID.RESULT_SUCCESS) {
				// disconnect on failure
				wrapper.disconnect(false);
			}
		}
				
		// other wise return the result/error_id
		return rba_error;
		
	}
	
	/**
	 * default execute..
	 * 
	 * @param wrapper the wraper
	 * @param msgId the message id
	 * @param parameters the parameters
	 * @param tagParameters the tag parameters
	 * @return execution ERROR_ID
	 */
	public ERROR_ID execute(IngenicoRbaWrapper wrapper, MESSAGE_ID msgId, List<ParamData> parameters, List<TagParamData> tagParameters) {
		// Same as executeWithRetry with the reconnect-and-resend step turned on.
		return executeWithRetry(wrapper, msgId, parameters, tagParameters, true);
	}
	
	
	/**
	 * Execute by String
	 * 
	 * @param wrapper the wrapper
	 * @param xmlData the message data
	 * @param allowRetry flag passed on with the message
	 * @return execution ERROR_ID
	 */
	public ERROR_ID executeByString(IngenicoRbaWrapper wrapper, String xmlData, Boolean allowRetry) {
		
		ERROR_ID rba_error;
		
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			wrapper.setAllowConnectionNotificationsForOutsideListeners(false);
		}
		
		// try to execute our operation..
		rba_error = IngenicoConnectionManager.INSTANCE.sendCustomMessage(xmlData, allowRetry);
		
		// if the operation fails, then attempt to connect/retry
		if (wrapper != null) {
			boolean retry = false;
			// Here allowRetry is only handed to sendCustomMessage. The reconnect below runs
			// whether it is true or false.
			switch (rba_error) {
				case RESULT_ERROR_IO_COMMUNICATION:
				case RESULT_ERROR_TIMEOUT: 
				case RESULT_ERROR_NOT_CONNECTED:
						retry = wrapper.disconnectAndConnectPinPad(true);
					break;
			}

			
			if (retry) {
				rba_error = IngenicoConnectionManager.INSTANCE.sendCustomMessage(xmlData, allowRetry);
			}
		}
		
		// Restores outside notifications and closes the link on failure, as in executeWithRetry.
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			wrapper.setAllowConnectionNotificationsForOutsideListeners(true);
			
			if (rba_error != ERROR_ID.RESULT_SUCCESS) {
				// disconnect on failure
				wrapper.disconnect(false);
			}
		}

		// other wise return the result/error_id
		return rba_error;
		
	}
	
	
}
