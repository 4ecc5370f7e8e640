/*
 * Abstract base holding a connection type and whether auto-detection is requested, both set once
 * in the constructor and exposed only through getters.
 */
package com.fenterio.terminal.roam;

public abstract class ConnectivitySettings {

	public enum ConnectivityType {
		AUDIO,
		BLUETOOTH,
		USB,
		UNKNOWN
	}

	private boolean autoDetect = false;
	private ConnectivityType connectivityType;

	public ConnectivitySettings(boolean autoDetect, ConnectivityType connectivityType) {

		this.autoDetect = autoDetect;
		this.connectivityType = connectivityType;
	}

	public ConnectivityType getConnectivityType() {
		return this.connectivityType;
	}

	public boolean useAutoDetect() {
		return this.autoDetect;
	}
}
