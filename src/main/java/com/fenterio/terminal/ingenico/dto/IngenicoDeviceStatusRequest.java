/*
 * Empty type used as a device status query. It holds no state, so any two instances carry the same
 * content.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoDeviceStatusRequest {
}
