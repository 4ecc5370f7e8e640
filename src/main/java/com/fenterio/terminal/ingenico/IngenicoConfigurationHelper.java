/*
 * Keeps a local cache of the terminal's configuration and drives the terminal's configuration
 * parameters, bundle files and session keys through RBA_API messages. Parameter reads and writes
 * go through ConnectionRetryHelper as M61 and M60 messages, and each write first puts the device
 * offline with M00; results are then read back from RBA_API response parameters. Bundle files are
 * found on the classpath under a folder named from the card reader model and country code, copied
 * to temp files and sent with FileDownloader, after which the manifest's parameters, version,
 * branding, EMV key date and languages are written. Session key loads chain the MAC key before the
 * PIN key and record loaded flags and keys in fields that clearSessionKeys resets.
 * applyFileOperations needs a country code in the cache, which loadTerminalConfiguration or
 * setTerminalConfiguration supplies.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.ConnectionRetryHelper;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.MacSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.callback.PinSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.callback.SessionKeysLoadListener;
import com.fenterio.terminal.ingenico.tms.FileDownloader;
import com.fenterio.terminal.ingenico.tms.IngenicoFileEncodingFormat;
import com.fenterio.terminal.ingenico.util.ConfigurationBundleManifest;
import com.fenterio.terminal.ingenico.util.FileUtil;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fenterio.terminal.ingenico.util.IngenicoSupportedLanguages;
import com.fenterio.terminal.ingenico.util.TextUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds mutable per-terminal state in plain fields; only the session keys listener list is guarded
 * by a lock, in its add and remove methods.
 */
public class IngenicoConfigurationHelper {
	private static final Logger LOG = LoggerFactory.getLogger(IngenicoConfigurationHelper.class);

	/**
	 * Used only by isISC250, which compares against it ignoring case.
	 */
	private static final String CARD_READER_MODEL_ISC250 = "isc250";

	/**
	 * Starts as an empty instance, so the country, currency and language getters have an object to
	 * read before loadTerminalConfiguration runs; setTerminalConfiguration later replaces it with
	 * a separate instance.
	 */
	private IngenicoTerminalConfiguration terminalConfiguration = new IngenicoTerminalConfiguration();
	/**
	 * Null until setTerminalConfigurationFromServer receives a non-null value; nothing in this
	 * class reads it except its getter, so it never feeds the local cache.
	 */
	private IngenicoTerminalConfiguration serverTerminalConfiguration = null;

	/**
	 * Null until setCardReaderModel or prepareForFirmwareUpdate sets it;
	 * getCardReaderBundleManifest builds its resource path from this field, while
	 * applyFileOperations derives its own model from the manifest instead.
	 */
	private String cardReaderModel;
	/**
	 * Becomes true only in a PIN or MAC load callback's onSessionKeyLoaded; onSuccess, onError and
	 * clearSessionKeys set it back to false.
	 */
	private boolean pinSessionKeyLoaded = false;
	private boolean macSessionKeyLoaded = false;
	private String pinSessionKey = null;
	private String macSessionKey = null;
	/**
	 * Extra listeners told of the outcome of every loadSessionKeys call; add and remove lock on
	 * the list, and notifications iterate over a copy.
	 */
	private final List<SessionKeysLoadListener> sessionKeysLoadListeners = new ArrayList<>();

	private IngenicoRbaWrapperUpdateListener updateListener;

	/**
	 * Stores a new instance built with the copy constructor, so later cache updates such as
	 * setEmvKeyDate act on that separate instance rather than the caller's object.
	 */
	public void setTerminalConfiguration(IngenicoTerminalConfiguration terminalConfiguration) {
		this.terminalConfiguration = new IngenicoTerminalConfiguration(terminalConfiguration);
	}

	public void setTerminalConfigurationFromServer(IngenicoTerminalConfiguration serverTerminalConfiguration) {
		if(serverTerminalConfiguration != null) {
			this.serverTerminalConfiguration = new IngenicoTerminalConfiguration(serverTerminalConfiguration);
		} else {
			this.serverTerminalConfiguration = null;
		}
	}

	/**
	 * Writes one value as group/index/data with M60. The device is put offline with M00 before the
	 * write; the response status is only logged, never returned or checked, so callers cannot tell
	 * from here whether the write took effect.
	 */
	public void writeConfigurationParameter(IngenicoRbaWrapper wrapper, String group, String index, String val, boolean goOfflineAfterWrite) {
		ERROR_ID messageIdResult = null;
		ArrayList<ParamData> paramData = null;
		String status = null;

		messageIdResult = ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M00_OFFLINE, null, null);

		// Every ParamData here uses SET, since a single parameter needs no ADD entries.
		paramData = new ArrayList<>(); 	paramData.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, group, ParamOperationType.SET));
		paramData.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, index, ParamOperationType.SET));
		paramData.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, val, ParamOperationType.SET));

		messageIdResult = ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, paramData, null);

		LOG.trace("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = {}", messageIdResult);

		// GetParam reads the response of the message just executed, so this must follow the M60
		// execute call.
		status = RBA_API.GetParam(PARAMETER_ID.P60_RES_STATUS);

		LOG.trace("[INGENICO] writeConfigurationParameter :: group = {} ... index = {} ... data = {} -> Status = {}", group, index, val, status);

		if(goOfflineAfterWrite) {
			goOffline(wrapper);
		}
	}

	/**
	 * Sends all parameters in one M60 message. The first parameter's three fields are sent with
	 * SET and each later parameter's fields with ADD; for three parameters the list holds nine
	 * entries, three SET then six ADD.
	 */
	public void writeConfigurationParameters(IngenicoRbaWrapper wrapper, List<IngenicoConfigurationParameter> configurationParameters, boolean goOfflineAfterWrite) {
		ERROR_ID messageIdResult = null;
		ArrayList<ParamData> paramData = null;
		String status = null;

		// M00_OFFLINE is sent even when the list is null or empty; in that case nothing else is
		// sent and no trailing offline happens.
		messageIdResult = ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M00_OFFLINE, null, null);

		if(configurationParameters != null && !configurationParameters.isEmpty()) {
			Iterator<IngenicoConfigurationParameter> configurationParametersIterator = configurationParameters.listIterator();

			// next() is safe here because the list was checked to be non-empty.
			IngenicoConfigurationParameter configurationParameter = configurationParametersIterator.next();
			paramData = new ArrayList<>();
			paramData.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, configurationParameter.getGroup(), ParamOperationType.SET));
			paramData.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, configurationParameter.getIndex(), ParamOperationType.SET));
			paramData.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, configurationParameter.getData(), ParamOperationType.SET));

			while(configurationParametersIterator.hasNext()) {
				configurationParameter = configurationParametersIterator.next();
				paramData.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, configurationParameter.getGroup(), ParamOperationType.ADD));
				paramData.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, configurationParameter.getIndex(), ParamOperationType.ADD));
				paramData.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, configurationParameter.getData(), ParamOperationType.ADD));
			}

			messageIdResult = ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, paramData, null);

			LOG.trace("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = {}", messageIdResult);

			status = RBA_API.GetParam(PARAMETER_ID.P60_RES_STATUS);

			LOG.trace("[INGENICO] writeConfigurationParameters :: Status = {}", status);

			if(goOfflineAfterWrite) {
				goOffline(wrapper);
			}
		}
	}

	/**
	 * Reads one value with M61 and returns it only when P61_RES_STATUS equals "2"; any other
	 * status gives null. Unlike the write path, no M00_OFFLINE is sent first.
	 */
	public String readConfigurationParameter(IngenicoRbaWrapper wrapper, String group, String index) {
		String data = null;
		ArrayList<ParamData> paramData = new ArrayList<>();

		paramData.add(new ParamData(PARAMETER_ID.P61_REQ_GROUP_NUM, group, ParamOperationType.SET));
		paramData.add(new ParamData(PARAMETER_ID.P61_REQ_INDEX_NUM, index, ParamOperationType.SET));

		// The execute result is ignored; the status parameter read afterwards decides whether data
		// is returned.
		ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M61_CONFIGURATION_READ, paramData, null);

		if (RBA_API.GetParam(PARAMETER_ID.P61_RES_STATUS).equals("2")) {

			String resGroup = RBA_API.GetParam(PARAMETER_ID.P61_RES_GROUP_NUM);
			String resIndex = RBA_API.GetParam(PARAMETER_ID.P61_RES_INDEX_NUM);
			data = RBA_API.GetParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER);

			LOG.trace("[INGENICO] readConfigurationParameter :: group = {} ... index = {} ... data = {}", resGroup, resIndex, data);
		}

		return data;
	}

	/**
	 * Reads group 14 index 1 straight from the device each time; blank or whitespace-only data is
	 * turned into null, so callers only need a null check.
	 */
	public String getCustomConfigurationVersion(IngenicoRbaWrapper wrapper) {
		String data = null;

		data = readConfigurationParameter(wrapper, "14", "1");

		if(data == null || data.trim().isEmpty()) {
			data = null;
		}

		return data;
	}

	/**
	 * Writes the version to group 14 index 1, the same slot getCustomConfigurationVersion reads;
	 * branding uses index 3 below.
	 */
	public void setCustomConfigurationVersion(IngenicoRbaWrapper wrapper, String version, boolean goOfflineAfterWrite) {
		writeConfigurationParameter(wrapper, "14", "1", version, goOfflineAfterWrite);
	}

	public void setCustomConfigurationBranding(IngenicoRbaWrapper wrapper, String branding, boolean goOfflineAfterWrite) {
		writeConfigurationParameter(wrapper, "14", "3", branding, goOfflineAfterWrite);
	}

	public String getCustomConfigurationBranding(IngenicoRbaWrapper wrapper) {
		String data = null;

		data = readConfigurationParameter(wrapper, "14", "3");

		if(data == null || data.trim().isEmpty()) {
			data = null;
		}

		return data;
	}

	/**
	 * Uses the cached date when one exists; loadTerminalConfiguration is the caller that forces a
	 * device read.
	 */
	public String getEmvKeyDate(IngenicoRbaWrapper wrapper) {
		return resolveEmvKeyDate(wrapper, false);
	}

	/**
	 * Resolves the emv key date either from the terminal configuration cache or directly reading from the device.
	 * If using the cache, we'll return the cached value right away, otherwise we'll read from the device.
	 *
	 * @param wrapper Ingenico Wrapper instance
	 * @param forceUpdate If TRUE, will use the device to retrieve config values. If FALSE, will consult the local cache before reading from the device
	 * @return the emv key date read from the terminal configuration cache (if it exists) or directly from the device
	 */
	private String resolveEmvKeyDate(IngenicoRbaWrapper wrapper, boolean forceUpdate) {
		String data;

		// The cache is trusted whenever the cached value is non-null, even if blank: a cached ""
		// is returned as null below without a device read, while a cached null causes a read on
		// every call.
		if(!forceUpdate && terminalConfiguration != null && terminalConfiguration.getEmvKeyDate() != null) {
			data = terminalConfiguration.getEmvKeyDate();
			LOG.trace("returning cached emvKeyDate - " + data);
		} else {
			LOG.warn(forceUpdate ? "emvKeyDate forced to be refreshed from device" : "Don't have the emvKeyDate yet, fetching it from device");
			// The raw device value is cached before blank values are turned into null, so the
			// cache can hold "".
			data = readConfigurationParameter(wrapper, "14", "2");
			if(terminalConfiguration != null) {
				terminalConfiguration.setEmvKeyDate(data);
			}
		}

		if(data == null || data.trim().isEmpty()) {
			data = null;
		}

		return data;
	}

	/**
	 * Updates the cache before the device write, so the cache holds the new date even if the write
	 * fails.
	 */
	public void setEmvKeyDate(IngenicoRbaWrapper wrapper, String emvKeyDate, boolean goOfflineAfterWrite) {
		if(terminalConfiguration != null) {
			terminalConfiguration.setEmvKeyDate(emvKeyDate);
		}

		writeConfigurationParameter(wrapper, "14", "2", emvKeyDate, goOfflineAfterWrite);
	}

	/**
	 * Decides support from device parameters: MSD_PROXIMITY needs group 8 index 1 present and not
	 * "0", CHIP_PROXIMITY needs it to be exactly "9", CHIP_CONTACT needs group 19 index 1 to be
	 * "1". SWIPE and MANUAL_ENTRY are true without a device read; any other mode, including null,
	 * gives false.
	 */
	public boolean isCardReaderConfigurationSupported(IngenicoRbaWrapper wrapper, IngenicoCardReaderMode cardReaderMode) {
		boolean flag = true;
		String data = null;

		if(cardReaderMode == IngenicoCardReaderMode.MSD_PROXIMITY) {
			data = readConfigurationParameter(wrapper, "8", "1");
			flag = data != null && !"0".equals(data);
		} else if(cardReaderMode == IngenicoCardReaderMode.CHIP_PROXIMITY) {
			data = readConfigurationParameter(wrapper, "8", "1");
			flag = data != null && "9".equals(data);
		} else if(cardReaderMode == IngenicoCardReaderMode.CHIP_CONTACT) {
			data = readConfigurationParameter(wrapper, "19", "1");
			flag = data != null && "1".equals(data);
		} else if(cardReaderMode == IngenicoCardReaderMode.SWIPE) {
			flag = true;
		} else if(cardReaderMode == IngenicoCardReaderMode.MANUAL_ENTRY) {
			flag = true;
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * Parses manifest.json from the classpath folder for cardReaderModel and the cached country
	 * code using an ObjectMapper. An IOException while reading becomes an
	 * IngenicoRbaWrapperException with ConfigurationUpdateFailed, and the stream is handed to
	 * FileUtil.closeInputStream in every case.
	 */
	public ConfigurationBundleManifest getCardReaderBundleManifest() {
		ConfigurationBundleManifest configurationBundleManifest = null;
		ObjectMapper mapper = new ObjectMapper();
		InputStream inputStream = null;

		try {
			// Depends on cardReaderModel and the cached country code being set first, for example
			// via prepareForFirmwareUpdate and loadTerminalConfiguration.
			inputStream = IngenicoConfigurationHelper.openManifestStream(this.cardReaderModel, getTerminalCountryCode());
			configurationBundleManifest = mapper.readValue(inputStream, ConfigurationBundleManifest.class);
		} catch (IOException e) {
			throw new IngenicoRbaWrapperException("problem reading bundle manifest: " + e
					, IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		} finally {
			FileUtil.closeInputStream(inputStream);
		}

		return configurationBundleManifest;
	}

	public void applyBaselineBundle(IngenicoRbaWrapper wrapper, ConfigurationBundleManifest configurationBundleManifest, boolean goOfflineAfterWrite) {
		// Step 1: Apply the file operations for all of the files listed in the manifest
		applyFileOperations(configurationBundleManifest, goOfflineAfterWrite);

		// Step 2: Apply the configuration parameters, but don't force any un-necessary going offline events
		applyConfigurationParameters(wrapper, configurationBundleManifest, false);

		// Step 3: Finally, send the device to the offline state to finish terminal configuration
		goOffline(wrapper);
	}

	/**
	 * Sends M00_OFFLINE through the retry helper and discards the result.
	 */
	private void goOffline(IngenicoRbaWrapper wrapper) {
		ConnectionRetryHelper.INSTANCE.execute(wrapper, MESSAGE_ID.M00_OFFLINE, null, null);
	}

	/**
	 * Apply the configuration parameters listed in the configuration bundle manifest
	 *
	 * @param wrapper Wrapper instance
	 * @param configurationBundleManifest Manifest to write configuration parameters from
	 * @param goOfflineAfterWrite Flag for whether or not to go offline after the write operations to apply the configuration bundle to the device
	 */
	public void applyConfigurationParameters(IngenicoRbaWrapper wrapper, ConfigurationBundleManifest configurationBundleManifest, boolean goOfflineAfterWrite) {
		// Each of these calls sends its own M00_OFFLINE before writing, so the device goes offline
		// before every write whatever the flag says; the flag only adds a trailing offline after
		// each write.
		writeConfigurationParameters(wrapper, configurationBundleManifest.getConfigurationParameters(), goOfflineAfterWrite);
		setCustomConfigurationVersion(wrapper, configurationBundleManifest.getVersion(), goOfflineAfterWrite);
		setCustomConfigurationBranding(wrapper, configurationBundleManifest.getBranding(), goOfflineAfterWrite);
		setEmvKeyDate(wrapper, configurationBundleManifest.getEmvKeyDate(), goOfflineAfterWrite);
		//Write supported languages
		writeSupportedLanguages(wrapper, configurationBundleManifest.getSupportedLanguages(), goOfflineAfterWrite);
	}

	/**
	 * Stores the model taken from the manifest version so that later getCardReaderBundleManifest
	 * and isISC250 calls use it.
	 */
	public void prepareForFirmwareUpdate(ConfigurationBundleManifest configurationBundleManifest) {
		String cardReaderModel = getCardReaderModelFromManifest(configurationBundleManifest);
		setCardReaderModel(cardReaderModel);
	}

	/**
	 * Attempts to get the card reader model out of the version property of the configuration bundle manifest. The version should be exactly of the form 'model_version'
	 */
	public String getCardReaderModelFromManifest(ConfigurationBundleManifest configurationBundleManifest) {
		// Takes the text before the first underscore of the version, lower-cased: "ABC_1.2" gives
		// "abc". A version with no underscore makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException; a null version throws NullPointerException.
		return configurationBundleManifest.getVersion().substring(0, configurationBundleManifest.getVersion().indexOf('_')).toLowerCase();
	}

	/**
	 * Sends every file listed in the manifest, in list order, and then the encryption settings
	 * file when its name is not blank. Files come from the classpath folder for the manifest's
	 * model and the cached country code.
	 */
	public void applyFileOperations(ConfigurationBundleManifest configurationBundleManifest, boolean goOfflineAfterWrite) {
		String cardReaderModel = getCardReaderModelFromManifest(configurationBundleManifest);
		if(cardReaderModel == null) {
			throw new IngenicoRbaWrapperException("Could not retrieve cardReaderModel from manifest", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}

		// Null, UNSET and UNKNOWN are all rejected; loadTerminalConfiguration leaves UNKNOWN when
		// group 7 index 44 is neither "0" nor "1".
		if(terminalConfiguration.getCountryCode() == null || terminalConfiguration.getCountryCode() == ECLCountryCode.UNSET || terminalConfiguration.getCountryCode() == ECLCountryCode.UNKNOWN) {
			throw new IngenicoRbaWrapperException("Terminal Country Code Not Specified", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}

		// The same listener is shared by every file sent in this call.
		IngenicoFileWriteListener fileWriteListener = new IngenicoFileWriteListener () {
			@Override
			public void onStatusUpdate(IngenicoFileWriteStatus fileWriteStatus) {
				LOG.trace("onStatusUpdate: {}", fileWriteStatus);
			}

			@Override
			public void finishedWithError(IngenicoFileWriteResult result) {
				// updateListener is notified before the exception is thrown, so a registered
				// listener hears of the failure even though the exception comes out of the
				// downloader's callback.
				if(updateListener != null) {
					updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
				}
				throw new IngenicoRbaWrapperException("Downloader could not send file to the device: " + result.getFileWriteStatus()
						, IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
			}

			@Override
			public void finishedSuccessfully() {
				LOG.trace("finishedSuccessfully");
			}
		};

		// Passing null for isMandatoryFile leaves that choice to FileDownloader.
		for(String filename: configurationBundleManifest.getFilesToUpdate()) {
			downloadResourceFile(cardReaderModel, terminalConfiguration.getCountryCode(), filename, null, fileWriteListener);
		}

		if (TextUtil.isNotBlank(configurationBundleManifest.getEncryptionSettingsFile())) {
			downloadResourceFile(cardReaderModel, terminalConfiguration.getCountryCode(), configurationBundleManifest.getEncryptionSettingsFile(), null, fileWriteListener);
		}
	}

	/**
	 * Copies the caller's stream into a temp file and sends that file under the given name. A temp
	 * file failure becomes an IngenicoRbaWrapperException carrying the filename; the downloader's
	 * boolean result is discarded here.
	 */
	public void downloadInputStream(String filename, InputStream inputStream, IngenicoFileWriteListener fileWriteListener) {
		File tempFile = null;

		try {
			tempFile = FileUtil.writeToTempFile(inputStream, true);
		} catch (IOException e) {
			String msg = String.format("downloadInputStream couldn't create temp file - %s (%s)", filename, e.getMessage());
			throw new IngenicoRbaWrapperException(msg);
		}

		try {
			FileDownloader.downloadResourceFile(tempFile, filename, IngenicoFileEncodingFormat.BIT_8, true, null, fileWriteListener);
		} catch(IngenicoRbaWrapperException exception) {
			LOG.error("Error attempting to download input stream: {} ({})", filename, exception);
			throw exception;
		} finally {
			// The temp file is deleted whether the send succeeded or threw.
			if(tempFile != null) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Copies a bundle file from the resources to a temp file and sends it to the device.
	 *
	 * @param cardReaderModel card reader model, e.g. isc250
	 * @param countryCode terminal country code
	 * @param filename name of the bundle file
	 * @param isMandatoryFile passed on to the downloader
	 * @param fileWriteListener listener notified of the file write progress
	 * @return <code>true</code> if the file was downloaded, otherwise returning <code>false</code>.  Note that there might be an exception thrown and this return
	 *         value will be meaningless
	 * @throws IngenicoRbaWrapperException if the file cannot be found, copied or sent to the device
	 */
	public boolean downloadResourceFile(String cardReaderModel, ECLCountryCode countryCode, String filename, Boolean isMandatoryFile, IngenicoFileWriteListener fileWriteListener) throws IngenicoRbaWrapperException {
		// Returns the downloader's result; failures to find, copy or send the file come back as
		// IngenicoRbaWrapperException, after logging.
		File tempFile = null;
		boolean fileDownloaded = false;
		
		// countryCode must be non-null, because name() is called here before any other work.
		LOG.info("Preparing to download resource file: {} / {} / {}", cardReaderModel, countryCode.name(), filename);

		try {
			tempFile = IngenicoConfigurationHelper.copyBundleFileToTemp(cardReaderModel, countryCode, filename);
			// The temp file is deleted in the finally block below, so it never outlives this call,
			// even on success.
			fileDownloaded = FileDownloader.downloadResourceFile(tempFile, filename, IngenicoFileEncodingFormat.BIT_8, true, isMandatoryFile, fileWriteListener);
		} catch(IngenicoRbaWrapperException exception) {
			LOG.error("Error attempting to download: {} / {} / {} ({})", cardReaderModel, countryCode.name(), filename, exception);
			throw exception;
		} finally {
			if(tempFile != null) {
				tempFile.delete();
			}
		}
		
		return fileDownloaded;
	}

	/**
	 * Opens manifest.json from the same classpath folder that bundle files use.
	 */
	private static InputStream openManifestStream(String cardReaderModel, ECLCountryCode countryCode) throws IngenicoRbaWrapperException {
		return openBundleFileStream(cardReaderModel, countryCode, "manifest.json");
	}

	/**
	 * Open an input stream to a file that is in the resources
	 */
	protected static InputStream openBundleFileStream(String cardReaderModel, ECLCountryCode countryCode, String filename) throws IngenicoRbaWrapperException {
		// The path starts with "/", so getResourceAsStream resolves it from the classpath root
		// rather than relative to this package. The caller owns the returned stream and must close
		// it.
		String resourcePath = IngenicoConfigurationHelper.buildCardReaderBundleFileResourcePath(filename, cardReaderModel, countryCode);
		InputStream inputStream = IngenicoRbaWrapper.class.getResourceAsStream(resourcePath);
		if(inputStream == null) {
			throw new IngenicoRbaWrapperException("IngenicoConfigurationHelper::getCardReaderBundleFileInputStream couldn't find file: " + resourcePath);
		}

		return inputStream;
	}

	/**
	 * Copy the desired file to the TMP file system
	 *
	 * @param cardReaderModel E.g. isc250
	 * @param countryCode see {@link ECLCountryCode}
	 * @param filename should be the name of the file that is being copied to temp, do not include a path
	 * @return the temp file holding the copy
	 * @throws IngenicoRbaWrapperException if the file cannot be found or copied
	 */
	protected static File copyBundleFileToTemp(String cardReaderModel, ECLCountryCode countryCode, String filename) throws IngenicoRbaWrapperException {
		// Resolves the resource like openBundleFileStream, writes it to a temp file and closes the
		// resource stream in the finally block; the caller must delete the returned file.
		File tempFile = null;

		String resourcePath = IngenicoConfigurationHelper.buildCardReaderBundleFileResourcePath(filename, cardReaderModel, countryCode);
		InputStream inputStream = IngenicoRbaWrapper.class.getResourceAsStream(resourcePath);
		if(inputStream == null) {
			throw new IngenicoRbaWrapperException("IngenicoConfigurationHelper::getCardReaderBundleFileInputStream couldn't find file: " + resourcePath);
		}

		try {
			tempFile = FileUtil.writeToTempFile(inputStream, true);
		} catch (IOException e) {
			String msg = String.format("IngenicoConfigurationHelper::getCardReaderBundleFileInputStream couldn't create temp file - %s (%s)", resourcePath, e.getMessage());
			throw new IngenicoRbaWrapperException(msg);
		} finally {
			FileUtil.closeInputStream(inputStream);
		}

		return tempFile;
	}

	/**
	 * With model "m1" and a country code whose getIsoNumericCode() is "124", file "a.txt" resolves
	 * to "/m1_124/a.txt".
	 */
	public static String buildCardReaderBundleFileResourcePath(String filename, String cardReaderModel, ECLCountryCode countryCode) {
		return String.format("%s/%s", buildCardReaderBundleResourcePath(cardReaderModel, countryCode), filename);
	}

	/**
	 * The folder name joins model and numeric country code with an underscore, with a leading
	 * slash for a classpath-root lookup.
	 */
	public static String buildCardReaderBundleResourcePath(String cardReaderModel, ECLCountryCode countryCode) {
		return String.format("/%s_%s", cardReaderModel, countryCode.getIsoNumericCode());
	}

	private static String buildManifestResourcePath(String cardReaderModel, ECLCountryCode countryCode) {
		return String.format("/%/manifest.json", buildCardReaderBundleResourcePath(cardReaderModel, countryCode));
	}

	/**
	 * Rebuilds the cache from the device: languages from IngenicoVariableCommands, country from
	 * group 7 index 44, supported languages count and list, and a fresh EMV key date.
	 */
	protected void loadTerminalConfiguration(IngenicoRbaWrapper wrapper) {
		ECLLanguageCode defaultLanguage = IngenicoVariableCommands.getDefaultLanguageCode(wrapper);
		ECLLanguageCode currentLanguage = IngenicoVariableCommands.getCurrentLanguageCode(wrapper);

		ECLCountryCode countryCode = ECLCountryCode.UNKNOWN;
		ECLCurrencyCode currencyCode = ECLCurrencyCode.UNKNOWN;
		// "0" maps to US and "1" to CA; any other value or null leaves both country and currency
		// UNKNOWN.
		String data = readConfigurationParameter(wrapper, "7", "44");
		if(data != null) {
			switch (data) {
				case "0":
					countryCode = ECLCountryCode.US;
					break;
				case "1":
					countryCode = ECLCountryCode.CA;
					break;
				default:
					countryCode = ECLCountryCode.UNKNOWN;
					break;
			}
			// Currency follows country: US gives USD and CA gives CAD.
			if (countryCode != ECLCountryCode.UNKNOWN) {
				switch (countryCode) {
					case US:
						currencyCode = ECLCurrencyCode.USD;
						break;
					case CA:
						currencyCode = ECLCurrencyCode.CAD;
						break;
					default:
						currencyCode = ECLCurrencyCode.UNKNOWN;
						break;
				}
			}
		}

		// Count and list are read separately, from group 7 index 3 and group 14 index 4, so they
		// are not checked against each other.
		int supportedLanguagesCount = readSupportedLanguagesCount(wrapper);
		List<ECLLanguageCode> supportedLanguages = readSupportedLanguages(wrapper);
		// The forced EMV read also writes the date into the old cache, but that cache is replaced
		// right after, so only the copy built from tm survives.
		IngenicoTerminalConfiguration tm = new IngenicoTerminalConfiguration(defaultLanguage, currentLanguage, countryCode, currencyCode);

		//Read the emvKeyDate from config group 14, index 2, bypassing the cache.
		tm.setEmvKeyDate(resolveEmvKeyDate(wrapper, true));
		//Check for supported languages
		tm.setSupportedLanguages(supportedLanguages, supportedLanguagesCount);

		// Stores a copy of tm, not tm itself.
		this.setTerminalConfiguration(tm);
	}

	/**
	 * Parses group 7 index 3 as an int; a missing value or text such as "abc" gives 1, and "3"
	 * gives 3.
	 */
	private int readSupportedLanguagesCount(IngenicoRbaWrapper wrapper) {
		String groupNo = "7";
		String indexNo = "3";
		int defaultValue = 1;

		String data = readConfigurationParameter(wrapper, groupNo, indexNo);
		LOG.info("Read supported languages count: {}", data);

		if(data != null) {
			try {
				defaultValue = Integer.valueOf(data);
			} catch(NumberFormatException numberFormatException) {
				LOG.warn("Failed to get a valid value for the number of supported languages: " + data + "; defaulting to 1");
			}
		}

		return defaultValue;
	}

	/**
	 * Splits group 14 index 4 on commas into language codes; how a null or unknown entry is
	 * handled is left to ECLLanguageCode.getLanguageCodesFromString.
	 */
	private List<ECLLanguageCode> readSupportedLanguages(IngenicoRbaWrapper wrapper) {
		String groupNo = "14";
		String indexNo = "4";

		String data = readConfigurationParameter(wrapper, groupNo, indexNo);
		LOG.info("Read supported languages: {}", data);

		return ECLLanguageCode.getLanguageCodesFromString(data, ",");
	}

	/**
	 * Writes the count to group 7 index 3 and the comma list to group 14 index 4, then mirrors
	 * both into the cache. supportedLanguages must be non-null.
	 */
	private void writeSupportedLanguages(IngenicoRbaWrapper wrapper, IngenicoSupportedLanguages supportedLanguages, boolean goOfflineAfterWrite) {
		String group = "7";
		String index = "3";

		writeConfigurationParameter(wrapper, group, index, supportedLanguages.getCount(), goOfflineAfterWrite);

		group = "14";
		index = "4";

		writeConfigurationParameter(wrapper, group, index, supportedLanguages.getData(), goOfflineAfterWrite);

		// The cache is updated from the manifest values, not read back from the device, even
		// though each write status is only logged.
		List<ECLLanguageCode> supportedLanguagesList = ECLLanguageCode.getLanguageCodesFromString(supportedLanguages.getData(), ",");
		int supportedLanguagesCount = 1;

		try{
			// A count such as "two" cannot be parsed and leaves 1 in the cache, although the raw
			// text was already written to the device.
			supportedLanguagesCount = Integer.valueOf(supportedLanguages.getCount());
		}
		catch(NumberFormatException numberFormatException){
			LOG.warn("Failed to set a valid value for the number of supported languages: " + supportedLanguages.getCount() + "; defaulting to 1");
		}

		terminalConfiguration.setSupportedLanguages(supportedLanguagesList, supportedLanguagesCount);
	}

	public IngenicoTerminalConfiguration getTerminalConfiguration() {
		return this.terminalConfiguration;
	}

	public IngenicoTerminalConfiguration getServerTerminalConfiguration() {
		return this.serverTerminalConfiguration;
	}

	/**
	 * Reads from the local cache, so it reflects the last load or write rather than the device.
	 */
	public int getSupportedLanguagesCount() {
		return this.terminalConfiguration.getSupportedLanguagesCount();
	}

	public List<ECLLanguageCode> getSupportedLanguages() {
		return this.terminalConfiguration.getSupportedLanguages();
	}

	/**
	 * Delegates the load to IngenicoOperation and wraps the caller's listener so the fields change
	 * first: onSessionKeyLoaded sets the flag and stores the request's key, while onSuccess and
	 * onError set the flag to false before forwarding.
	 */
	public void loadPinSessionKey(IngenicoRbaWrapper wrapper, IngenicoPinSessionKeyLoadRequest pinSessionKeyLoadRequest, final PinSessionKeyLoadListener pinSessionKeyLoadCallback) {
		IngenicoOperation wrapperOperation = new IngenicoOperation(wrapper);

		wrapperOperation.loadPinSessionKey(pinSessionKeyLoadRequest, new PinSessionKeyLoadListener() {
			@Override
			public void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				pinSessionKeyLoaded = false;
				pinSessionKeyLoadCallback.onError(ingenicoRbaWrapperError);
			}

			@Override
			public void onSuccess() {
				pinSessionKeyLoaded = false;
				pinSessionKeyLoadCallback.onSuccess();
			}

			@Override
			public void onSessionKeyLoaded() {
				pinSessionKeyLoaded = true;
				pinSessionKey = pinSessionKeyLoadRequest.getSessionKey();
				pinSessionKeyLoadCallback.onSessionKeyLoaded();
			}
		});
	}

	public void loadMacSessionKey(IngenicoRbaWrapper wrapper, IngenicoMacSessionKeyLoadRequest macSessionKeyLoadRequest, final MacSessionKeyLoadListener macSessionKeyLoadCallback) {
		IngenicoOperation wrapperOperation = new IngenicoOperation(wrapper);

		// Records the MAC key locally with no device call: onSuccess fires immediately, then
		// onSessionKeyLoaded when the request is non-null with a non-blank key, or onError with
		// InvalidOperationParameters otherwise.
		MacSessionKeyLoadListener qgsCallback = new MacSessionKeyLoadListener() {
			@Override
			public void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				macSessionKeyLoaded = false;
				macSessionKeyLoadCallback.onError(ingenicoRbaWrapperError);
			}

			@Override
			public void onSuccess() {
				macSessionKeyLoaded = false;
				macSessionKeyLoadCallback.onSuccess();
			}

			@Override
			public void onSessionKeyLoaded() {
				macSessionKeyLoaded = true;
				macSessionKey = macSessionKeyLoadRequest.getSessionKey();
				macSessionKeyLoadCallback.onSessionKeyLoaded();
			}
		};

		// onSuccess always fires first, so the MAC flag is cleared before it may be set again by
		// onSessionKeyLoaded.
		qgsCallback.onSuccess();
		if(macSessionKeyLoadRequest != null && TextUtil.isNotBlank(macSessionKeyLoadRequest.getSessionKey())) {
			qgsCallback.onSessionKeyLoaded();
		} else {
			qgsCallback.onError(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
		}
	}

	/**
	 * Loads the MAC key, then the PIN key, and reports through one combined listener. The PIN load
	 * starts only from the MAC load's onSessionKeyLoaded, and onSessionKeysLoaded fires only after
	 * the PIN key's onSessionKeyLoaded.
	 */
	public void loadSessionKeys(IngenicoRbaWrapper wrapper, IngenicoSessionKeysLoadRequest sessionKeysLoadRequest, final SessionKeysLoadListener sessionKeysLoadCallback) {
		IngenicoOperation wrapperOperation = new IngenicoOperation(wrapper);

		SessionKeysLoadListener sessionKeyLoadCallback = new SessionKeysLoadListener() {
			@Override
			public void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				macSessionKeyLoaded = false;
				pinSessionKeyLoaded = false;
				sessionKeysLoadCallback.onError(ingenicoRbaWrapperError);
				// A copy is iterated so listeners added or removed during a callback do not
				// disturb the loop.
				for(SessionKeysLoadListener operationListener : new ArrayList<>(sessionKeysLoadListeners)) {
					operationListener.onError(ingenicoRbaWrapperError);
				}
			}

			@Override
			public void onSuccess() {
				sessionKeysLoadCallback.onSuccess();
			}

			@Override
			public void onSessionKeysLoaded() {
				sessionKeysLoadCallback.onSessionKeysLoaded();
				for(SessionKeysLoadListener operationListener : new ArrayList<>(sessionKeysLoadListeners)) {
					operationListener.onSessionKeysLoaded();
				}
			}

			@Override
			public void onMacSessionKeyLoadStarted() {
				sessionKeysLoadCallback.onMacSessionKeyLoadStarted();
			}

			@Override
			public void onMacSessionKeyLoaded() {
				sessionKeysLoadCallback.onMacSessionKeyLoaded();
			}

			@Override
			public void onPinSessionKeyLoadStarted() {
				sessionKeysLoadCallback.onPinSessionKeyLoadStarted();
			}

			@Override
			public void onPinSessionKeyLoaded() {
				sessionKeysLoadCallback.onPinSessionKeyLoaded();
			}
		};

		// A null sessionKeysLoadRequest throws NullPointerException here, before any callback
		// fires.
		IngenicoMacSessionKeyLoadRequest qgsSessionKeyLoadRequest = new IngenicoMacSessionKeyLoadRequest(sessionKeysLoadRequest.getMacSessionKey());

		// Each sub-load's onSuccess is mapped to the matching LoadStarted event, so the MAC start
		// and loaded events fire before any PIN event.
		loadMacSessionKey(wrapper, qgsSessionKeyLoadRequest, new MacSessionKeyLoadListener() {
			@Override
			public void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
				sessionKeyLoadCallback.onError(ingenicoRbaWrapperError);
			}

			@Override
			public void onSuccess() {
				sessionKeyLoadCallback.onMacSessionKeyLoadStarted();
			}

			@Override
			public void onSessionKeyLoaded() {
				sessionKeyLoadCallback.onMacSessionKeyLoaded();

				// Built only after the MAC key is recorded, so a failed MAC load never starts a
				// PIN load.
				IngenicoPinSessionKeyLoadRequest pinSessionKeyLoadRequest = new IngenicoPinSessionKeyLoadRequest(sessionKeysLoadRequest.getPinSessionKey());
				loadPinSessionKey(wrapper, pinSessionKeyLoadRequest, new PinSessionKeyLoadListener() {
					@Override
					public void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {
						sessionKeyLoadCallback.onError(ingenicoRbaWrapperError);
					}

					@Override
					public void onSuccess() {
						sessionKeyLoadCallback.onPinSessionKeyLoadStarted();
					}

					@Override
					public void onSessionKeyLoaded() {
						// PIN loaded is reported before the overall loaded event, and only the
						// overall event reaches the registered internal listeners.
						sessionKeyLoadCallback.onPinSessionKeyLoaded();
						sessionKeyLoadCallback.onSessionKeysLoaded();
					}
				});
			}
		});
	}

	public boolean isPinSessionKeyLoaded() {
		return this.pinSessionKeyLoaded;
	}

	public boolean isMacSessionKeyLoaded() {
		return this.macSessionKeyLoaded;
	}

	public String getPinSessionKey() {
		return this.pinSessionKey;
	}

	public String getMacSessionKey() {
		return this.macSessionKey;
	}

	/**
	 * Clears both flags and both stored keys; it sends nothing to the device.
	 */
	public void clearSessionKeys() {
		this.pinSessionKeyLoaded = false;
		this.pinSessionKey = null;
		this.macSessionKeyLoaded = false;
		this.macSessionKey = null;
	}

	public String getCardReaderModel() {
		return this.cardReaderModel;
	}

	public void setCardReaderModel(String cardReaderModel) {
		this.cardReaderModel = cardReaderModel;
	}

	/**
	 * Comes from the local cache, not from the server configuration.
	 */
	public ECLCountryCode getTerminalCountryCode() {
		return this.terminalConfiguration.getCountryCode();
	}

	public ECLCurrencyCode getTerminalCurrencyCode() {
		return this.terminalConfiguration.getCurrencyCode();
	}

	public IngenicoRbaWrapperUpdateListener getIngenicoRbaWrapperUpdateListener() {
		return this.updateListener;
	}

	public void setIngenicoRbaWrapperUpdateListener(IngenicoRbaWrapperUpdateListener ingenicoRbaWrapperUpdateListener) {
		this.updateListener = ingenicoRbaWrapperUpdateListener;
	}

	/**
	 * Duplicates, judged by contains, are ignored, so a listener is notified once per event
	 * however often it is added.
	 */
	public void addInternalSessionKeysLoadOperationListener(SessionKeysLoadListener operationListener) {
		synchronized(sessionKeysLoadListeners) {
			if(!sessionKeysLoadListeners.contains(operationListener)) {
				sessionKeysLoadListeners.add(operationListener);
			}
		}
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeInternalSessionKeysLoadOperationListener(SessionKeysLoadListener transactionListener) {
		synchronized(sessionKeysLoadListeners) {
			sessionKeysLoadListeners.remove(transactionListener);
		}
	}

	/**
	 * Returns false while cardReaderModel is null, for example before prepareForFirmwareUpdate or
	 * setCardReaderModel runs.
	 */
	public boolean isISC250() {
		return this.cardReaderModel != null && this.cardReaderModel.compareToIgnoreCase(CARD_READER_MODEL_ISC250) == 0;
	}

}
