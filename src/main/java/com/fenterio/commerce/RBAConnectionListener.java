package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;

/**
 * Callbacks for an RBA connection attempt and session. RBAConnections receives them from the
 * wrapper and passes all but onDisconnectForUpdate on to RBACardReaderProvider.
 */
public interface RBAConnectionListener {
	/**
	 * Called after finding the RBA and about to perform connection
	 * @param connectionMethod How the RBA is connecting
	 */
	void onConnectingDevice(ECLConnectionMethod connectionMethod);
	/**
	 * Called after receiving a device response ( Ie. a valid RBA was found and connected )
	 */
	void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings);
	/**
	 * Called when a device connect failure occurred
	 */
	void onDeviceConnectFailure(ECLCommerceError commerceError);
	/**
	 * Called when the RBA disconnects from the host.
	 */
	void onDisconnect();
	/**
	 * Called when the RBA disconnects from the host to run updates.
	 */
	void onDisconnectForUpdate();


}
