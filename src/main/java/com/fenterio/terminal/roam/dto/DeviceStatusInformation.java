/*
 * Mutable holder for a card reader's status: connection indicator, battery charging state, battery
 * level and a numeric charge level, each set separately and null until set.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaCardReaderBatteryChargingState;
import com.fenterio.terminal.roam.RuaCardReaderBatteryLevel;
import com.fenterio.terminal.roam.RuaCardReaderConnectionIndicator;

public class DeviceStatusInformation {

	private RuaCardReaderConnectionIndicator connectionStatus;
	private RuaCardReaderBatteryChargingState batteryChargingState;
	private RuaCardReaderBatteryLevel batteryLevel;
	/**
	 * Boxed Long, so null can mean no charge level was reported, as distinct from zero.
	 */
	private Long chargeLevel;
	
	public DeviceStatusInformation() {
	}
	
	public RuaCardReaderConnectionIndicator getConnectionStatus() {
		return connectionStatus;
	}
	
	public void setConnectionStatus(RuaCardReaderConnectionIndicator connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
	
	public RuaCardReaderBatteryChargingState getBatteryChargingState() {
		return batteryChargingState;
	}
	
	public void setBatteryChargingState(RuaCardReaderBatteryChargingState batteryChargingState) {
		this.batteryChargingState = batteryChargingState;
	}
	
	public RuaCardReaderBatteryLevel getBatteryLevel() {
		return batteryLevel;
	}
	
	public void setBatteryLevel(RuaCardReaderBatteryLevel batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	
	public Long getChargeLevel() {
		return chargeLevel;
	}
	
	public void setChargeLevel(Long chargeLevel) {
		this.chargeLevel = chargeLevel;
	}
	
	
}
