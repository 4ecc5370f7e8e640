/*
 * Wraps a DeviceResponseHandler so the caller receives one final response per command: the
 * device's own response, a CardReaderNotConnected error if the reader disconnects, or a
 * ReaderTimeout error after timeoutSeconds. Each instance registers itself with the status handler
 * and schedules its timeout in the constructor. markResponded decides which of the three outcomes
 * is delivered, and it also cancels the timer and unregisters the listener. Progress messages pass
 * through unchanged and are not limited by this check.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.connectivity.DeviceConnectionStatusHandler;
import com.fenterio.terminal.roam.connectivity.RuaDeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;

import nornelin.android.os.AndroidHandler;
import nornelin.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeoutResponseHandler implements DeviceConnectionStatusHandler, DeviceResponseHandler {

	private static final Logger LOG = LoggerFactory.getLogger(TimeoutResponseHandler.class);
	
	DeviceResponseHandler responseHandler = null;
	RuaDeviceStatusHandler statusHandler = null;
	Command command = null;
	boolean responded = false;
	/**
	 * Static and shared by all instances; it is read when each timeout is scheduled, so a change
	 * affects only handlers built later. With the default 62 the delay is 62000 ms; after
	 * setTimeoutSeconds(30) it is 30000 ms.
	 */
	private static int timeoutSeconds = 62;
	/**
	 * Created on the first scheduleTimeout call and then shared by every instance.
	 */
	private static Handler timeoutHandler = null;
	private Runnable timeoutTask = null;

	/**
	 * Leaves command null, so synthesized error responses carry no Parameter.Command entry.
	 */
	public TimeoutResponseHandler(DeviceResponseHandler responseHandler, RuaDeviceStatusHandler statusHandler){
		super();
		this.responseHandler = responseHandler;
		this.statusHandler = statusHandler;
		statusHandler.addRuaWrapperConnectionListener(this);
		scheduleTimeout();
	}
	
	public TimeoutResponseHandler(DeviceResponseHandler responseHandler, RuaDeviceStatusHandler statusHandler, Command command){		
		super();
		this.responseHandler = responseHandler;
		this.statusHandler = statusHandler;
		this.command = command;
		statusHandler.addRuaWrapperConnectionListener(this);
		scheduleTimeout();
	}
	
	void scheduleTimeout(){
		if (timeoutHandler == null){
			timeoutHandler = new AndroidHandler();
		}
		timeoutTask = new Runnable(){
			@Override
			public void run() {
				onTimeout();
			}};
		timeoutHandler.postDelayed(timeoutTask, timeoutSeconds * 1000);
	}
	
	@Override
	public void onProgress(ProgressMessage message, String additionalMessage) {
		responseHandler.onProgress(message, additionalMessage);
	}

	@Override
	public void onResponse(Map<Parameter, Object> responseData) {
		if (!markResponded()){
			return;
		}
		responseHandler.onResponse(responseData);
	}

	public static void setTimeoutSeconds(int timeoutSeconds){
		TimeoutResponseHandler.timeoutSeconds = timeoutSeconds;
	}
	
	/**
	 * Synchronized so that exactly one of response, disconnect and timeout wins; for example, when
	 * the device responds and the timer fires afterwards, the timer's call returns false and the
	 * caller sees only the device response.
	 */
	private synchronized boolean markResponded(){
		if (responded){
			return false;
		}
		responded = true;
		if (timeoutTask != null){
			timeoutHandler.cancel(timeoutTask);
			timeoutTask = null;
		}
		statusHandler.removeRuaWrapperConnectionListener(this);
		return true;
	}
	
	@Override
	public void onDisconnected(ConnectivityType connectivityType) {
		// A disconnect after the final response returns here, so the caller never receives a
		// second result.
		if (!markResponded()){
			return;
		}
		Map<Parameter, Object> response = new HashMap<Parameter, Object>();
		if(command != null){
			response.put(Parameter.Command, command);
		}
		LOG.error("onDisconnected for response");
		response.put(Parameter.ResponseCode, ResponseCode.Error);
		response.put(Parameter.ErrorCode, ErrorCode.CardReaderNotConnected);
		responseHandler.onResponse(response);
	}

	@Override
	public void onConnected(ConnectivityType connectivityType) {
	}

	@Override
	public void onError(String message, ConnectivityType connectivityType) {
		// ignored while waiting for a response
	}

	private void onTimeout(){
		synchronized(this){
			// Cleared before markResponded so the task that is already running is not passed to
			// cancel.
			timeoutTask = null;
		}
		if (!markResponded()){
			return;
		}
		LOG.error("timeout for response");
		Map<Parameter, Object> response = new HashMap<Parameter, Object>();
		if(command != null){
			response.put(Parameter.Command, command);
		}
		response.put(Parameter.ResponseCode, ResponseCode.Error);
		response.put(Parameter.ErrorCode, ErrorCode.ReaderTimeout);
		responseHandler.onResponse(response);
	}
}
