package com.fenterio.terminal.ingenico.models;

/**
 * This class represents the available states for the wrapper connection.
 */
public enum ConnectionState {
	
	/**
	 * DISCONNECTED_UPDATING separates a planned disconnect during an update from an ordinary one.
	 */
	DISCONNECTED, CONNECTED, DISCONNECTED_UPDATING;
}
