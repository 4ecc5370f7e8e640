package com.fenterio.terminal.ingenico.models;

/**
 * This class represents the possible update types with the Ingenico device.
 */
public enum UpdateType {
	
	/**
	 * Which part of the device an update targets; BOTH covers firmware and FENTERIO together.
	 */
	FIRMWARE, FENTERIO, BOTH;
}
