/*
 * Runs one connection attempt over a set of RBA connection methods, one method at a time.
 * tryConnect stores the set and registers on the proxy listener; tryNextConnectionType removes one
 * method, builds its connectivity settings and asks the wrapper to connect. Wrapper results arrive
 * through the RBAConnectionListener callbacks: a failure with methods left posts the next try on
 * the dispatcher, while success or running out of methods forwards the result to the owning
 * listener and unregisters. currentSettings holds the settings in use and drives
 * getCurrentDeviceConnectionType.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.connectivity.BluetoothConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbHidConnectivitySettings;

import nornelin.content.Context;

import java.util.EnumSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RBAConnections implements RBAConnectionListener {
	private static final Logger logger = LoggerFactory.getLogger(RBAConnections.class);

	private RBAConnectionListener listener;
	private IngenicoRbaWrapper wrapper;
	private ECLDispatcher dispatcher;
	private RBAProxyConnectionListener proxyListener;
	private Context context;
	/**
	 * The caller's set, consumed in place as each attempt removes its method; the provider passes
	 * a new EnumSet.of each time.
	 */
	private EnumSet<RbaConnectionMethod> connectionMethodsToTry;
	/**
	 * Set when an attempt starts, replaced by the wrapper's settings on connect, and cleared on
	 * failure or disconnect.
	 */
	private ConnectivitySettings currentSettings;

	RBAConnections(RBAConnectionListener listener, IngenicoRbaWrapper wrapper, ECLDispatcher dispatcher, RBAProxyConnectionListener proxyListener, Context context) {
		this.listener = listener;
		this.wrapper = wrapper;
		this.dispatcher = dispatcher;
		this.proxyListener = proxyListener;
		this.context = context;
	}

	
	/**
	 * Next: onDeviceConnect() or onDeviceConnectFailure()
	 */
	void tryConnect(EnumSet<RbaConnectionMethod> connectionTypesToTry) {
		logger.info("RBAConnections: tryToConnect, connectionTypesToTry = {}", connectionTypesToTry.toString());
		// Fails on the dispatcher with ECLIllegalArgument without registering, so no proxy
		// listener is left behind.
		if (wrapper == null || connectionTypesToTry.size() == 0) {
			dispatcher.postRunnable(new Runnable() {
				@Override public void run() {
					listener.onDeviceConnectFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument));
				}
			});

			return;
		}

		this.connectionMethodsToTry = connectionTypesToTry;
		proxyListener.addListener(this);  // removed again on connect or after all connection types failed

		// Null because no attempt has failed yet.
		tryNextConnectionType(null /*ECLCommerceError*/);
	}

	private void tryConnectUsbHid(ECLCommerceError commerceError) {
		logger.info("RBAConnections: tryToConnectUsbHid");

		UsbHidConnectivitySettings connectivitySettings = new UsbHidConnectivitySettings(true);
		connectWith(connectivitySettings);
	}

	private void tryConnectUsbCdc(ECLCommerceError commerceError) {
		logger.info("RBAConnections: tryToConnectUsbCdc");

		UsbCdcConnectivitySettings connectivitySettings = new UsbCdcConnectivitySettings(false, null);
		connectWith(connectivitySettings);
	}

	private void tryConnectBluetooth(ECLCommerceError commerceError) {
		logger.info("RBAConnections: tryToConnectBluetooth");
		BluetoothConnectivitySettings connectivitySettings = new BluetoothConnectivitySettings(context);
		connectWith(connectivitySettings);
	}

	private void tryConnectInet(ECLCommerceError commerceError) {
		logger.info("RBAConnections: tryToConnectInet");
		// Host, port and encryption scheme come from the shared connection configuration.
		ECLInetAddress inetAddress = ECLConnectionConfiguration.getInstance().getInetAddress();
		String addressDescription = "ECLInetAddress: host:" + inetAddress.host + " port:" + inetAddress.port + " encyprtion scheme:" + inetAddress.encryptionScheme;
		InetConnectivitySettings connectivitySettings = new InetConnectivitySettings(inetAddress);
		connectWith(connectivitySettings);
	}

	private void connectWith(ConnectivitySettings connectivitySettings) {
		// Recorded before connecting so callbacks during the attempt can read the type of
		// connection in use.
		this.currentSettings = connectivitySettings;

		wrapper.setConnectivitySettings(connectivitySettings);
		wrapper.connect();
	}

	public ECLDeviceConnectionType getCurrentDeviceConnectionType() {
		// USB and INET map to WIRED, Bluetooth to WIRELESS; no current settings yields null.
		if (currentSettings != null) {
			switch (currentSettings.getConnectionMethod()) {
				case USB_CDC:
				case USB_HID:
					return ECLDeviceConnectionType.WIRED;
				case BLUETOOTH:
					return ECLDeviceConnectionType.WIRELESS;
				case INET:
					return ECLDeviceConnectionType.WIRED;
				default:
					break;
			}
		}
		return null;
	}

	public ConnectivitySettings getCurrentConnectivitySettings() {
		return currentSettings;
	}
	
	private void tryNextConnectionType(ECLCommerceError commerceError) {
		// EnumSet iterates in enum declaration order, so attempts follow RbaConnectionMethod's
		// declaration order, not the order the caller listed.
		Iterator<RbaConnectionMethod> iterator = connectionMethodsToTry.iterator();
		boolean hasNext = iterator.hasNext();
		if (!hasNext) {
			// With nothing left, nothing is attempted and no callback follows.
			return;
		}

		RbaConnectionMethod currentType = iterator.next();
		// Removed before the attempt so the failure callback sees only the methods still untried.
		connectionMethodsToTry.remove(currentType);

		try {
			// short pause before the next connection attempt
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// An interrupt is only logged; the attempt still goes ahead.
			logger.warn("RBAConnections: Interrupted while sleeping", e);
		}

		switch (currentType) {
			case USB_HID:
				tryConnectUsbHid(commerceError);
				break;
			case USB_CDC:
				tryConnectUsbCdc(commerceError);
				break;
			case BLUETOOTH:
				tryConnectBluetooth(commerceError);
				break;
			case INET:
				tryConnectInet(commerceError);
				break;
			default:
				logger.warn("RBAConnections: currentType unknown: {}", currentType);
		}
	}

	@Override public void onConnectingDevice(final ECLConnectionMethod connectionMethod) {
		logger.info("RBAConnections: uponSearchingDevice");
		listener.onConnectingDevice(connectionMethod);
	}

	@Override public void onDeviceConnect(final ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings) {
		logger.info("RBAConnections: onDeviceConnect");
		// The wrapper's settings replace the ones chosen here.
		this.currentSettings = connectivitySettings;
		listener.onDeviceConnect(attributes, connectivitySettings);

		// Unregistered after forwarding, ending this attempt's link to the proxy listener.
		proxyListener.removeListener(this);
	}


	@Override public void onDeviceConnectFailure(final ECLCommerceError commerceError) {
		logger.error("RBAConnections: onDeviceConnectFailure, error = {}", commerceError != null ? commerceError.getCode().toString() : null);

		// With methods left, the error is passed on to the next try instead of reaching the owner.
		if (connectionMethodsToTry.iterator().hasNext()) {  // try the next RBA method
			// try the next method later on the dispatcher
			dispatcher.postRunnable(new Runnable() {
				@Override public void run() {
					tryNextConnectionType(commerceError);
				}
			});
		} else {
			proxyListener.removeListener(this);

			logger.info("RBAConnections: onDeviceConnectFailure, failed all connection types so calling onDeviceConnectFailure");
			if (commerceError == null) {
				// A failure with no error is reported as ECLCardReaderCannotConnect.
				listener.onDeviceConnectFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect));
			} else {
				listener.onDeviceConnectFailure(commerceError);
			}
		}
		// Cleared in both branches; the next attempt sets it again in connectWith.
		currentSettings = null;
	}

	@Override
	public void onDisconnect() {
		logger.info("RBAConnections: onDisconnect");

		listener.onDisconnect();
		// Cleared after forwarding, so the type of connection reads as null from here on.
		currentSettings = null;
	}

	@Override
	public void onDisconnectForUpdate() {
		// Only logs; nothing is forwarded to the owning listener.
		logger.info("RBAConnections: onDisconnectForUpdate");
	}
}
