package com.fenterio.terminal.ingenico.models;

/**
 * This class represents the available values for the configuration state.
 */
public enum ConfigurationState {
	
	/**
	 * Lifecycle of the device configuration, from unknown through up to date to the kinds of
	 * update.
	 */
	UNKNOWN, OUT_OF_DATE, UP_TO_DATE, UPDATE_SHORT, UPDATE_LONG, UPDATE_KEY;
}
