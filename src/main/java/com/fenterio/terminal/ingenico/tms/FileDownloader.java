/*
 * Pushes a local file to the device through the RBA SDK's FILE_WRITE message and reports the
 * outcome to a listener. downloadResourceFile settles whether the device should unpack the file
 * and then delegates to downloadResourceFileWithName. That method sets the file-write parameters,
 * swaps in ten-second send and receive timeouts, runs the message synchronously, and afterwards
 * restores the earlier timeouts and resets the log level. Both methods are static synchronized on
 * this class, so only one transfer at a time goes through here, because every parameter is set
 * through static RBA_API calls just before the message runs.
 */
package com.fenterio.terminal.ingenico.tms;

import com.fenterio.terminal.ingenico.IngenicoFileWriteListener;
import com.fenterio.terminal.ingenico.IngenicoFileWriteResult;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.alnolix.rba_sdk.Comm_Timeout;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloader {
	
	private final static Logger logger = LoggerFactory.getLogger(FileDownloader.class);
	/**
	 * The last-message timeout is given to the SDK in seconds: 10 * 60 = 600, which is ten minutes
	 * for the whole transfer.
	 */
	private static final int timeoutSeconds = 10 * 60;
	/**
	 * Send and receive timeouts in milliseconds, 10 * 1000 = 10 seconds each. They apply only
	 * while FILE_WRITE runs.
	 */
	private static final int sendTimeoutMs = 10 * 1000;
	private static final int receiveTimeoutMs = 10 * 1000;

	public static synchronized boolean downloadResourceFile(final File file,
			String targetAbsoluteFileName,
			IngenicoFileEncodingFormat encodingFormat, 
			boolean asFastDownload, 
			Boolean needToUnpackWrapper,
			IngenicoFileWriteListener listener) {
		
		boolean unpack;
		// With no explicit choice, unpacking is inferred from the target name. For example,
		// "app.ogz" upper-cases to "APP.OGZ", which contains ".OGZ", so unpack is true. A null
		// target name throws a NullPointerException here.
		if(needToUnpackWrapper == null) {
			unpack = targetAbsoluteFileName.toUpperCase().contains(".OGZ");
		} else {
			unpack = needToUnpackWrapper.booleanValue();
		}
		
		return downloadResourceFileWithName(file, null, targetAbsoluteFileName, encodingFormat, unpack, asFastDownload, listener);

	}
	
	public static synchronized boolean downloadResourceFileWithName(File file, String oFileName,
			String targetAbsoluteFileName, IngenicoFileEncodingFormat encodingFormat,
			boolean needToUnpackWrapper, boolean asFastDownload,
			IngenicoFileWriteListener listener) {

		boolean downloadSuccessful = true;

		String sourceAbsolutePath = file.getAbsolutePath();

		logger.info("Downloading Resource File: {}", sourceAbsolutePath);

		RBA_API.SetParam(PARAMETER_ID.P62_REQ_UNPACK_FLAG, needToUnpackWrapper ? "0"
				: "1");

		RBA_API.SetParam(PARAMETER_ID.P62_REQ_FAST_DOWNLOAD, asFastDownload ? "1" : "0");

		RBA_API.SetParam(PARAMETER_ID.P62_REQ_ENCODING_FORMAT,
				encodingFormat.getId());
		
		// Sent as the string "600".
		RBA_API.SetParam(PARAMETER_ID.P62_REQ_LAST_MESSAGE_TIMEOUT_SEC, Integer.toString(timeoutSeconds));

		RBA_API.SetParam(PARAMETER_ID.P62_REQ_OS_FILE_NAME, sourceAbsolutePath);
		RBA_API.SetParam(PARAMETER_ID.P62_REQ_FILE_NAME, targetAbsoluteFileName);

		ERROR_ID errorResult = null;
		// The current timeouts are saved so the finally block can put them back, which keeps later
		// SDK traffic on its usual timeouts.
		Comm_Timeout defaultTimeouts = RBA_API.GetCommTimeouts();
		Comm_Timeout newTimeouts = new Comm_Timeout();
		newTimeouts.sendTimeOut = sendTimeoutMs;
		newTimeouts.receiveTimeOut = receiveTimeoutMs;
		RBA_API.SetCommTimeouts(newTimeouts);
		
		try {
			// The log level is set to INFO for the transfer. The finally block sets it to TRACE
			// afterwards, whether ProcessMessage returns or throws.
			RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_INFO);
			
			errorResult = RBA_API.ProcessMessage(MESSAGE_ID.FILE_WRITE);
			
		} finally {
			RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
			RBA_API.SetCommTimeouts(defaultTimeouts);

			// Reporting sits inside finally. If ProcessMessage throws, errorResult stays null, so
			// the failure branch still notifies the listener before the exception propagates, and
			// the return is not reached.
			if (errorResult == ERROR_ID.RESULT_SUCCESS) {
				logger.info("Download Resource File Succeeded: {}", sourceAbsolutePath);
				listener.onStatusUpdate(IngenicoFileWriteStatus.SUCCESS);
				listener.finishedSuccessfully();
			} else {

				// On failure the status reported by the device is read from the response parameter
				// and mapped. The listener gets that status first, then a result that wraps the
				// SDK error code.
				IngenicoFileWriteStatus status = IngenicoFileWriteStatus
						.getFileWriteStatusById(RBA_API
								.GetParam(PARAMETER_ID.P62_RES_STATUS));
				logger.error(
						"Downloading Resource File FAILED: {} with status {} and error {}",
						sourceAbsolutePath, status, errorResult);

				listener.onStatusUpdate(status);

				listener.finishedWithError(new IngenicoFileWriteResult(
						errorResult));
				downloadSuccessful = false;
			}
		}
		
		return downloadSuccessful;

	}
}
