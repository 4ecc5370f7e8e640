package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Connection lifecycle callbacks. uponConnectingDevice precedes the attempt, and either
 * onDeviceConnect or onDeviceConnectFailure reports its outcome.
 */
public interface IngenicoRbaWrapperConnectionListener {
	/**
	 * Functionality that occurs before an attempt to connect to a device.
	 *
	 * @param connectionMethod the connection method
	 */
	void uponConnectingDevice(ECLConnectionMethod connectionMethod);
	
	/**
	 * Functionality that occurs after a successful device connection.
	 *
	 * @param deviceInformation the device information
	 * @param connectivitySettings the connectivity settings
	 */
	void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectivitySettings);
	
	/**
	 * Functionality that occurs after a failed device connection.
	 *
	 * @param error the error
	 */
	void onDeviceConnectFailure(IngenicoRbaWrapperError error);
	
	/**
	 * Functionality that occurs after a device disconnects.
	 */
	void onDeviceDisconnect();
	
	/**
	 * A separate callback from onDeviceDisconnect, so implementations handle each case
	 * independently.
	 */
	void onDeviceDisconnectForUpdate();
}
