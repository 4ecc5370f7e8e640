/*
 * Process-wide holder for one RuaDeviceInformation value, created eagerly when the class loads.
 * The value is null until setDeviceInformation is called, and each later call replaces it.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

public class DeviceInformationHolder {

	private static DeviceInformationHolder instance = new DeviceInformationHolder();
	
	/**
	 * Starts null, and getDeviceInformation returns null until a setter call has stored a value.
	 */
	private RuaDeviceInformation deviceInformation = null;

	
	public static DeviceInformationHolder getInstance() {
		if (instance == null){
			instance = new DeviceInformationHolder();
		}
		return instance;
	}

	private DeviceInformationHolder(){
		
	}
	
	public RuaDeviceInformation getDeviceInformation() {
		return deviceInformation;
	}

	public void setDeviceInformation(RuaDeviceInformation deviceInformation) {
		this.deviceInformation = deviceInformation;
	}

	
}
