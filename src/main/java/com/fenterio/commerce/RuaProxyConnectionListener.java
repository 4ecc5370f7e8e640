/*
 * Fans out RUA wrapper connection events to every registered RuaConnectionListener, converting
 * device information and errors to commerce types first. Registration and each dispatch lock the
 * listener list; dispatch copies the list under the lock and calls listeners outside it, so a
 * listener may add or remove listeners during a callback without a ConcurrentModificationException
 * and without holding the lock.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperConnectionListener;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RuaProxyConnectionListener implements RuaWrapperConnectionListener {
	private static final Logger logger = LoggerFactory.getLogger(RuaProxyConnectionListener.class);

	private final List<RuaConnectionListener> connectionListeners = new ArrayList<RuaConnectionListener>();

	void addConnectionListener(RuaConnectionListener connectionListener) {
		synchronized(connectionListeners) {
			// Duplicates are kept: a listener added twice is called twice per event, and one
			// remove takes away only one copy.
			connectionListeners.add(connectionListener);
		}
	}

	void removeConnectionListener(RuaConnectionListener connectionListener) {
		synchronized(connectionListeners) {
			connectionListeners.remove(connectionListener);
		}
	}

	@Override
	public void onDeviceConnect(RuaDeviceInformation deviceInformation) {
		logger.info("RuaProxyConnectionListener: onDeviceConnect");
		// Converted once and shared by all listeners; null device information reaches them as null
		// attributes.
		ECLCardReaderAttributes cardReaderAttributes = RuaDeviceInformationToCardReaderAttributes.convert(deviceInformation);
		List<RuaConnectionListener> localConnectionListeners;
		synchronized(connectionListeners) {
			localConnectionListeners = new ArrayList<RuaConnectionListener>(connectionListeners);
		}
		for(RuaConnectionListener connectionListener: localConnectionListeners) {
			connectionListener.onDeviceConnect(cardReaderAttributes);
		}
	}

	@Override
	public void onDeviceConnectFailure(RuaWrapperError error) {
		logger.info("RuaProxyConnectionListener: onDeviceConnectFailure - error = {}", error.getCode());
		List<RuaConnectionListener> localConnectionListeners;
		synchronized(connectionListeners) {
			localConnectionListeners = new ArrayList<RuaConnectionListener>(connectionListeners);
		}
		for(RuaConnectionListener connectionListener: localConnectionListeners) {
			// The error is converted again for each listener rather than once before the loop.
			connectionListener.onDeviceConnectFailure(RuaWrapperErrorToCommerceError.convert(error));
		}
	}

	@Override
	public void onDeviceDisconnect() {
		logger.info("RuaProxyConnectionListener: onDeviceDisconnect");
		List<RuaConnectionListener> localConnectionListeners;
		synchronized(connectionListeners) {
			localConnectionListeners = new ArrayList<RuaConnectionListener>(connectionListeners);
		}
		for(RuaConnectionListener connectionListener: localConnectionListeners) {
			connectionListener.onDisconnect();
		}
	}

}
