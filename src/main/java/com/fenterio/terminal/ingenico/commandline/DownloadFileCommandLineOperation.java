/*
 * Runs a command-line flow that pushes one local file to a payment terminal over a USB CDC link
 * and then reboots it. The constructor builds the wrapper and registers this object as both its
 * connection and operation listener. download() checks that the file exists and calls connect. The
 * wrapper's onDeviceConnect callback then starts the file write through FileDownloader and issues
 * rebootDevice. After construction, progress and failures are only logged, never returned or
 * thrown to the caller. Most operation callbacks are empty because this flow never requests
 * payment, key or MAC operations.
 */
package com.fenterio.terminal.ingenico.commandline;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoFileWriteListener;
import com.fenterio.terminal.ingenico.IngenicoFileWriteResult;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaInitalizationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.tms.FileDownloader;
import com.fenterio.terminal.ingenico.tms.IngenicoFileEncodingFormat;
import com.fenterio.terminal.ingenico.util.FileUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its only state is the file path and the wrapper; both are set once in the constructor and read
 * by download() and the connect callback.
 */
public class DownloadFileCommandLineOperation extends CommandLineOperation
		implements IngenicoRbaWrapperConnectionListener, IngenicoRbaWrapperOperationListener {

	/* Logger */
	private static final Logger LOG = LoggerFactory.getLogger(DownloadFileCommandLineOperation.class);

	/* File Path */
	private String filePath = null;

	/* Wrapper */
	private IngenicoRbaWrapper wrapper = null;

	/**
	 * Creates a new Download File Command Line Operation
	 * 
	 */
	public DownloadFileCommandLineOperation(String filePath) throws IngenicoRbaInitalizationException {

		// store the file path
		this.filePath = filePath;

		// create the wrapper
		wrapper = new IngenicoRbaWrapper(null, false, null);

		// set connection settings
		wrapper.setConnectivitySettings(new UsbCdcConnectivitySettings(false, "COM22"));

		// set up self as the listeners
		wrapper.setWrapperConnectionListener(this);
		// Both listeners must be set before download() calls connect; otherwise onDeviceConnect
		// would not reach this object and the file write would never start.
		wrapper.setWrapperOperationListener(this);

	}

	/**
	 * Downloads the file to the device
	 * 
	 */
	public void download() {

		// do we have such a file?
		if (FileUtil.fileExists(this.filePath)) {
			// yes -> continue
			wrapper.connect();

		} else {
			// no -> kick out of here
			LOG.error(String.format("File (%s) does not exist... ABORTING!", this.filePath));
		}

	}

	/**
	 * Begins the file download operation
	 * 
	 */
	private void downloadFileToDevice() {

		// try..
		try {

			// get a hold of the file
			File f = new File(this.filePath);

			// create a file listener
			IngenicoFileWriteListener fwl = new IngenicoFileWriteListener() {

				// Logs each write stage that FileDownloader reports, by its enum name.
				@Override
				public void onStatusUpdate(IngenicoFileWriteStatus status) {
					LOG.info("Download File Status: {}", status.name());
				}

				// A failure is only logged; nothing here informs the caller or holds back the
				// reboot that onDeviceConnect issues after the download call returns.
				@Override
				public void finishedWithError(IngenicoFileWriteResult reason) {
					LOG.info("Download File FAILED with Error: {}", reason.toString());
				}

				// Success is likewise only logged, so the outcome of the write is visible only in
				// the log.
				@Override
				public void finishedSuccessfully() {
					LOG.info("Download File Finished Successfully");
				}
			};

			// The call below uses the file's own name as the target name, 8-bit encoding, a true
			// flag and a null argument, and passes fwl to receive the result callbacks.
			LOG.info("Starting file download...");

			// download the file
			FileDownloader.downloadResourceFile(f, f.getName(), IngenicoFileEncodingFormat.BIT_8,
					true, null, fwl);

		} catch (IngenicoRbaWrapperException ex) {
			// Only the path is logged here; the exception's message and stack trace are not
			// included in this log line.
			LOG.error("Error while trying to download {} to device... ABORTING!", this.filePath);

		}

	}

	/**
	 * download() does nothing beyond connect, so the file write and the reboot both start only
	 * from this callback.
	 */
	@Override
	public void onDeviceConnect(IngenicoDeviceInformation info, ConnectivitySettings settings) {
		// Device information may be null; only the log line differs, and the download goes ahead
		// in either case.
		if (info == null) {
			LOG.info("Device Connected but null device information");
		} else {
			// Logs the model, application, OS and SDK versions that the device reports.
			LOG.info(String.format("Device Connected [Model:%s -- AppVer:%s -- OsVer:%s -- RbaSdkVer:%s --]",
					info.getDeviceModel(), info.getAppVersion(), info.getOsVersion(), info.getRbaSdkVersion()));
		}

		// link's connected, start the download
		downloadFileToDevice();

		// now reboot our device..
		wrapper.rebootDevice();

	}

	/**
	 * On connect failure only the error is logged; no download or reboot follows and no retry is
	 * made.
	 */
	@Override
	public void onDeviceConnectFailure(IngenicoRbaWrapperError error) {
		LOG.error(String.format("Device Connected FAILURE [%s]", error.toString()));

	}

	/**
	 * Disconnect notifications, including the one for an update, are only logged.
	 */
	@Override
	public void onDeviceDisconnect() {
		LOG.info("Device Disconnected");
	}

	@Override
	public void onDeviceDisconnectForUpdate() {
		LOG.info("Device Disconnected For Update");
	}

	/**
	 * Reboot start and reboot failure are logged; a failure triggers no retry.
	 */
	@Override
	public void onRebootDeviceStarting() {
		LOG.info("Device Reboot Starting");
	}

	@Override
	public void onRebootDeviceFailure(IngenicoRbaWrapperError error) {
		LOG.error(String.format("Device Reboot FAILURE [%s]", error.toString()));
	}

	/**
	 * From here to onSignatureCaptureFailure, every callback has an empty body except
	 * onResetDeviceStateSuccess, since this class never starts those operations.
	 */
	@Override
	public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse) {
		// not expecting..
	}

	@Override
	public void onAmountVerificationFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onAuthorizationRequest(IngenicoAuthorizationRequest authorizationRequestResponse) {
		// not expecting..
	}

	@Override
	public void onCardReadDataAvailable(IngenicoCardReadResponse cardReadResponse) {
		// not expecting..
	}

	@Override
	public void onCardReadFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse deviceStatus) {
		// not expecting..
	}

	@Override
	public void onDeviceStatusFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest ingenicoEmvAuthorizationRequest) {
		// not expecting..
	}

	@Override
	public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse keysUpdateResponse) {
		// not expecting..
	}

	@Override
	public void onKeysUpdateFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onMacSessionKeyLoadSuccess() {
		// not expecting..
	}

	@Override
	public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse macValueCalculationResponse) {
		// not expecting..
	}

	@Override
	public void onMacValueCalculationFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse macValueVerificationResponse) {
		// not expecting..
	}

	@Override
	public void onMacValueVerificationFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onPinEntryDataAvailable(IngenicoPinEntryResponse pinEntryResponse) {
		// not expecting..
	}

	@Override
	public void onPinEntryFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onPinSessionKeyLoadSuccess() {
		// not expecting..
	}

	@Override
	public void onResetDeviceStateFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	/**
	 * This is the only one of those operation callbacks with a body: a device-state reset success
	 * is logged as a reboot success.
	 */
	@Override
	public void onResetDeviceStateSuccess() {
		LOG.info("Device Reboot Success");
	}

	@Override
	public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onSessionKeysLoadSuccess() {
		// not expecting..
	}

	@Override
	public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	@Override
	public void onShowPredefinedMessageSuccess() {
		// not expecting..
	}

	@Override
	public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse response) {
		// not expecting..
	}

	@Override
	public void onSignatureCaptureFailure(IngenicoRbaWrapperError error) {
		// not expecting..
	}

	/**
	 * File writes reported through the operation listener are logged with the written length
	 * exactly as the wrapper supplies it, as a string.
	 */
	@Override
	public void onFileWriteStatusUpdate(IngenicoFileWriteStatus status, String lengthWritten) {
		LOG.info(String.format("File Write Status Update [Status:%s, LengthWritten:%s]", status.name(), lengthWritten));

	}

	/**
	 * Connection method notices are ignored; this flow uses the USB CDC settings fixed in the
	 * constructor.
	 */
	@Override
	public void uponConnectingDevice(ECLConnectionMethod method) {
		// do nothing..
	}

}
