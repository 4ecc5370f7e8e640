/*
 * Drives a callback-chained update of a card reader from the bundled RoamConfig.json resource, and
 * stores progress markers in a per-device settings store. updateConfiguration starts the chain.
 * Each device call's response handler starts the next step: user-interface options, contactless
 * options, contact DOLs, contactless DOLs, contact application IDs, contactless application IDs,
 * then clearing and submitting public keys one at a time. The chain ends in finishUpdate or
 * notifyFailure, and each reports to the stored listener at most once. Each stage is skipped when
 * its stored marker matches the JSON and the stored firmware version has not changed.
 * setDeviceInformation and setConnectivityHelper must be called first, because settings keys are
 * prefixed with the serial number and every device step wraps its handler through the helper.
 */
package com.fenterio.terminal.roam.configuration;

import com.fenterio.terminal.roam.RuaCapkData;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.RuaPersistentSettingsInterface;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.roam.roamreaderunifiedapi.ConfigurationManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.LanguageCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.PublicKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoamConfiguration {

	public static final boolean ENABLED = true;
	private static final int ZERO = 0;
	private static final int ONE = 1;
	private static final Logger LOGGER = LoggerFactory.getLogger(RoamConfiguration.class);

	/**
	 * Receives the outcome of an update. For updateConfiguration, notifyFailure and finishUpdate
	 * drop the listener after calling it, so one call gets at most one outcome.
	 */
	public interface UpdateCallback {
		void onSuccess();
		void onFailure(RuaWrapperError error);
	}

	/**
	 * Set by updateConfiguration and cleared after the first onSuccess or onFailure. Starting a
	 * new update before the old one ends replaces it.
	 */
	private UpdateCallback listener;
	/**
	 * Chooses KeysProd or KeysTest in getKeys. isEnvironmentCorrect compares it with the stored
	 * Environment marker, so switching it makes the installed keys count as out of date.
	 */
	private boolean productionEnvironment = true;
	/**
	 * Prefix for every settings key through prefixKey. It is null until setDeviceInformation runs,
	 * and String.format then writes keys beginning with "null.".
	 */
	private String serialNumber;
	/**
	 * Saved under the Firmware key by finishUpdate and compared by didFirmwareChange. Any
	 * difference forces a full reinstall of every stage.
	 */
	private String appVersion;
	private JSONObject configurationJson; //Includes Version , UI configs and DOLS
	private JSONObject keysProdJson; //Includes Date and Public Keys
	private JSONObject keysTestJson; //Includes Date and Public Keys
	/**
	 * Also acts as the loaded flag: loadConfigurationIfNeeded reparses the resource whenever this
	 * is null or has no entries.
	 */
	private JSONObject applicationsJson; //Includes Version, Contact and Contactless APPIDs

	/**
	 * May be null. The save, remove and retrieve helpers check it and only log, so a missing store
	 * turns every marker into "nothing saved".
	 */
	private RuaPersistentSettingsInterface settings = null;
	private RuaConnectivityHelper connectivityHelper = null;

	/**
	 * Must be set before any update or key method, because every device step calls
	 * createRuaDeviceResponseHandler on it without a null check.
	 */
	public void setConnectivityHelper(RuaConnectivityHelper connectivityHelper) {
        this.connectivityHelper = connectivityHelper;
    }

	public RoamConfiguration(RuaPersistentSettingsInterface settings) {
		this.settings = settings;
	}

	/**
	 * Treats whitespace-only text as blank, so "  " returns false as well as null and "".
	 */
	private boolean isNotBlank(String str) {
		return str != null && !str.trim().isEmpty();
	}

	/**
	 * Keeps markers separate per reader. Serial "ABC123" and key "KeyDate" give "ABC123.KeyDate",
	 * so a different device starts with no saved markers.
	 */
	private String prefixKey(String key) { return String.format("%s.%s", serialNumber, key); }

	private String configurationKey() {
		return prefixKey("Configuration"); }

	private String keyDateKey() {
		return prefixKey("KeyDate");
	}

	private String applicationsKey() {
		return prefixKey("Applications");
	}

	/**
	 * Does nothing beyond logging when no store was supplied, so callers cannot tell whether the
	 * marker was written.
	 */
	private void saveSetting(String key, String value){
		if(settings != null) {
			LOGGER.debug("saveSetting {} to {}", key, value);
			settings.saveSetting(key, value);
		} else {
			LOGGER.debug("settings were not initialized properly, unable to save setting.");
		}
	}
	
	/**
	 * Removing a marker is how a stage is forced to run again, because every up-to-date check
	 * treats a null marker as not current.
	 */
	private void removeSetting(String key){
		if(settings != null) {
			LOGGER.debug("removeSetting {}", key);
			settings.clearSettingForKey(key);
		} else {
			LOGGER.debug("settings were not initialized properly, unable to clear setting.");
		}
	}

	private void clearApplicationsSetting() { removeSetting(applicationsKey()); }

	/**
	 * Returns null for a blank key, a missing store or an absent entry, and callers read null as
	 * nothing installed. Keys built by prefixKey always contain a dot, so they are never blank.
	 */
	private String retrieveSetting(String key) {
		String value;
		if(isNotBlank(key)) {
			if(settings != null) {
				value = settings.retrieveSettingForKey(key);
				LOGGER.debug("retrieveSetting {} : {}", key, value);
			} else {
				LOGGER.debug("settings were not initialized properly, unable to retrieve setting.");
				value = null;
			}
		} else {
			LOGGER.debug("key not valid: {}", key);
			value = null;
		}
		return value;
	}

	private String retrieveApplicationsSetting() { return retrieveSetting(applicationsKey()); }

	private String retrieveConfigurationSetting() { return retrieveSetting(configurationKey()); }

	/**
	 * Public so callers can read the date of the installed key set. It is null after
	 * clearEmvKeyDate or after a key load where a submit failed.
	 */
	public String retrieveKeyDate() { return retrieveSetting(keyDateKey()); }

	/**
	 * A missing or unreadable name yields null after logging. areEmvKeysUpToDate and
	 * saveEnvironmentAndKeyDate use that null to mean the JSON has no key date.
	 */
	private String getJsonStringValue(JSONObject json, String name) {
		try {
			return json.getString(name);
		} catch (JSONException je) {
			LOGGER.error("getJsonStringValue: name {} jsonException {}", name, je.getMessage());
			return null;
		}
	}

	/**
	 * Returns 0 both for a null object and for a missing name. getUserInterfaceTimeout relies on 0
	 * meaning the value is unset.
	 */
	private int getJsonIntValue(JSONObject json, String name) {
		if(json != null) {
			try {
				return json.getInt(name);
			} catch (JSONException je) {
				LOGGER.error("getJsonIntValue: name {} jsonException {}", name, je.getMessage());
				return 0;
			}
		} else {
			LOGGER.error("getJsonIntValue: name {} null json object", name);
			return 0;
		}
	}

	/**
	 * Missing sections and flags read as false. A config without a PinPad object therefore sends
	 * pin options of 0.
	 */
	private boolean getJsonBooleanValue(JSONObject json, String name) {
		if(json != null) {
			try {
				boolean jsonValue = json.getBoolean(name);
				return jsonValue;
			} catch (JSONException je) {
				LOGGER.error("getJsonBooleanValue: name {} jsonException {}", name, je.getMessage());
				return false;
			}
		} else {
			LOGGER.error("getJsonIntValue: name {} null json object", name);
			return false;
		}
	}

	/**
	 * A null result flows into the null-checking int, boolean and array helpers, so a missing
	 * section reads as all defaults rather than failing.
	 */
	private JSONObject getJsonObjectValue(JSONObject json, String name) {
		try {
			return json.getJSONObject(name);
		} catch (JSONException je) {
			LOGGER.error("getJsonObjectValue: name {} jsonException {}", name, je.getMessage());
			return null;
		}
	}

	/**
	 * loadDolsIntoClass accepts a null result from here and leaves its target untouched.
	 */
	private JSONArray getJsonArrayValue(JSONObject json, String name) {
		if(json != null) {
			try {
				return json.getJSONArray(name);
			} catch (JSONException je) {
				LOGGER.error("getJsonArrayValue: name {} jsonException {}", name, je.getMessage());
				return null;
			}
		} else {
			LOGGER.error("getJsonArrayValue: name {} null jsonobject", name);
			return null;
		}
	}

	/**
	 * Runs only after the last public key has been submitted, so the environment and date markers
	 * appear together and only for a complete key set. Production writes "1" and test writes "0",
	 * which is the encoding isEnvironmentCorrect parses.
	 */
	private void saveEnvironmentAndKeyDate() {
		//save the environment that the key came from if keys have been saved
		int env = productionEnvironment ? 1 : 0;
		saveSetting(environmentKey(), String.valueOf(env));

		//also record key date
		String keyDate = getJsonStringValue(getKeys(), "Date");
		if(keyDate != null) {
			updateEmvKeyDate(keyDate);
		}
	}

	/**
	 * A null date removes the stored date instead of saving it. The next areEmvKeysUpToDate call
	 * then reports the keys as not current.
	 */
	private void updateEmvKeyDate(String date) {
		if(date != null) {
			LOGGER.info("updateEmvKeyDate {}", date);
			saveSetting(keyDateKey(), date);
		} else {
			LOGGER.info("updateEmvKeyData cleared date");
			clearEmvKeyDate();
		}
	}

	private void clearEmvKeyDate() { removeSetting(keyDateKey()); }

	/**
	 * Called only after both contactless DOLs succeed. isConfigurationUpToDate then skips the UI,
	 * contactless and DOL steps on the next run.
	 */
	private void saveConfigurationVersion() { saveSetting(configurationKey(), getConfigurationVersion()); }

	/**
	 * Called only after the contactless list is accepted, so one saved version covers both the
	 * contact and contactless lists.
	 */
	private void saveApplicationsVersion() { saveSetting(applicationsKey(), getApplicationsVersion()); }

	/**
	 * Reads the stored counter, adds one and saves the result before returning it. Stored "41"
	 * gives 42. A missing or unparseable value counts as 0 and gives 1. A negative value or
	 * 2147483646 and above resets to 0, so the largest value returned is 2147483646.
	 */
	public int nextSequenceNumber() {
		String key = prefixKey("Sequence");
		String stored = retrieveSetting(key);
		int storedInt = ZERO;
		if(stored != null) {
			try {
				storedInt = Integer.parseInt(stored);
			} catch (NumberFormatException nfe) {
				LOGGER.error("Couldn't parse existing sequence number, resetting to 0");
				storedInt = ZERO;
			}
		}
		int next;
		if(storedInt >= ZERO && storedInt < (Integer.MAX_VALUE-1)) {
			next = storedInt + 1;
		} else {
			next = ZERO;
		}
		saveSetting(key, String.valueOf(next));
		return next;
	}

	/**
	 * Must precede any marker access, because the serial number becomes the prefix of every
	 * settings key.
	 */
	public void setDeviceInformation(RuaDeviceInformation deviceInformation) {
		serialNumber = deviceInformation.getSerialNumber();
		appVersion = deviceInformation.getAppVersion();
	}

	/**
	 * Joins the applications and configuration versions with a dot. Versions 3 and 7 give "3.7". A
	 * missing applications version gives ".7", and a missing configuration version gives "3".
	 */
	public String getFullVersion() {
		StringBuilder stringBuilder = new StringBuilder();
		
		String version = getApplicationsVersion();
		if(version != null) {
			stringBuilder.append(version);
		}
		
		version = getConfigurationVersion();
		if(version != null) {
			stringBuilder.append(".");
			stringBuilder.append(version);
		}

		return stringBuilder.toString();
	}

	/**
	 * Reads the classpath resource line by line, rejoins the lines with newlines and parses one
	 * JSON object. It returns null after logging any read or parse error. The stream is closed in
	 * finally, and a failure to close is ignored.
	 */
	private JSONObject loadJson(String filename) {
		InputStream inputStream = null;;
		try {
			inputStream = RoamConfiguration.class.getClassLoader().getResourceAsStream(filename);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			StringBuilder builder = new StringBuilder();
			while((line = bufferedReader.readLine()) != null) {
				builder.append(line);
				builder.append("\n");
			}
			String jsonText = builder.toString();
			JSONTokener tokener = new JSONTokener(jsonText);
			return new JSONObject(tokener);
		} catch (IOException e) {
			LOGGER.error("loadJson: filename {} ioException {}", filename, e.getMessage());
		} catch (JSONException je) {
			LOGGER.error("loadJson: filename {} jsonException {}", filename, je.getMessage());
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Each array entry must be the exact name of a Parameter constant. Non-strings and unknown
	 * names are logged and skipped, and the remaining entries are still added to the target.
	 */
	private void loadDolsIntoClass(JSONArray dol, DolTarget target) {
		if(dol == null) {
			LOGGER.error("loadDOLsIntoClass: null dol");
			return;
		}

		for(int i = 0; i < dol.length(); i++) {
			String jsonParam = null;
			try {
				jsonParam = dol.getString(i);
				Parameter param = Parameter.valueOf(jsonParam);
				target.addParameter(param);
			} catch (JSONException je) {
				LOGGER.error("loadDOLsIntoClass: jsonException {}", je.getMessage());
			} catch (IllegalArgumentException ie) {
				LOGGER.error("loadDOLsIntoClass: param {} IllegalArgumentException {}", jsonParam, ie.getMessage());
			}
		}
	}

	/**
	 * Fills the five DOL singletons from Configuration.DOLs. updateDols and updateContactlessDol
	 * later send those singletons' lists to the device, so this must run before them. A missing
	 * DOLs section leaves every target unchanged.
	 */
	private void loadDols() {
		JSONObject dolsJson = getJsonObjectValue(configurationJson, "DOLs");
		//Amount DOL
		LOGGER.debug("load Amount");
		JSONArray jsonAmount = getJsonArrayValue(dolsJson, "Amount");
		loadDolsIntoClass(jsonAmount, AmountDol.getInstance());

		//Contact Response DOL
		LOGGER.debug("load ContactResponse");
		JSONArray jsonContactResponse = getJsonArrayValue(dolsJson, "ContactResponse");
		loadDolsIntoClass(jsonContactResponse, ContactResponseDol.getInstance());

		//Contact Online DOL
		LOGGER.debug("load ContactOnline");
		JSONArray jsonContactOnline = getJsonArrayValue(dolsJson, "ContactOnline");
		loadDolsIntoClass(jsonContactOnline, ContactOnlineDol.getInstance());

		//Contactless Response DOL
		LOGGER.debug("load ContactlessResponse");
		JSONArray jsonContactlessResponse = getJsonArrayValue(dolsJson, "ContactlessResponse");
		loadDolsIntoClass(jsonContactlessResponse, ContactlessResponseDol.getInstance());

		//Contactless Online DOL
		LOGGER.debug("load ContactlessOnline");
		JSONArray jsonContactlessOnline = getJsonArrayValue(dolsJson, "ContactlessOnline");
		loadDolsIntoClass(jsonContactlessOnline, ContactlessOnlineDol.getInstance());
	}

	/**
	 * Parses the resource only when no applications are loaded, so a successful load happens once
	 * per instance. On a JSONException the other three sections are reset. applicationsJson is
	 * assigned last, so it keeps its previous null or empty value and the next call retries the
	 * load.
	 */
	private void loadConfigurationIfNeeded() {
		if((applicationsJson == null) || (applicationsJson.length() == 0)) {
			JSONObject config = loadJson("RoamConfig.json");
			try {
				configurationJson = config.getJSONObject("Configuration");
				keysTestJson = config.getJSONObject("KeysTest");
				keysProdJson = config.getJSONObject("KeysProd");
				applicationsJson = config.getJSONObject("Applications");

				loadDols();

			} catch (JSONException je) {
				configurationJson = null;
				keysTestJson = null;
				keysProdJson = null;
				LOGGER.error("loadJson: jsonException {}", je.getMessage());
			}
		}
	}

	/**
	 * Each getter triggers the lazy load, so callers never need to load the resource first.
	 */
	private JSONObject getConfiguration() {
		loadConfigurationIfNeeded();
		return configurationJson;
	}

	private JSONObject getApplications() {
		loadConfigurationIfNeeded();
		return applicationsJson;
	}

	/**
	 * Chooses the key set at call time. Changing productionEnvironment between calls changes which
	 * Date and Public array are read.
	 */
	private JSONObject getKeys() {
		loadConfigurationIfNeeded();
		return productionEnvironment ? keysProdJson : keysTestJson;
	}

	/**
	 * Reads Applications.Version as an int and returns its decimal text. It returns null when the
	 * field is missing or not numeric.
	 */
	private String getApplicationsVersion() {
		String version;
		try {
			version = String.valueOf(getApplications().getInt("Version"));
		} catch (JSONException e) {
			LOGGER.error("availableApplicationVersion: name {} jsonException {}", e.getMessage());
			version = null;
		}
		return version;
	}

	private String getConfigurationVersion() {
		String version;
		try {
			version = String.valueOf(getConfiguration().getInt("Version"));
		} catch (JSONException e) {
			LOGGER.error("availableConfigurationVersion: name {} jsonException {}", e.getMessage());
			version = null;
		}
		return version;
	}

	/**
	 * Entry point of the update chain. It returns right away, and the result arrives later through
	 * the callback's onSuccess or onFailure.
	 */
	public void updateConfiguration(UpdateCallback callback) {
		this.listener = callback;
		LOGGER.info("updateConfiguration");
		loadConfigurationIfNeeded();
		updateUserInterfaceOptions();
	}

	/**
	 * A missing section, a missing field and an explicit 0 all give the 60 default.
	 */
	public int getUserInterfaceTimeout() {
		final int DEFAULT_TIMEOUT = 60;

		JSONObject userInterface = getJsonObjectValue(getConfiguration(), "UserInterface");
		int timeout = getJsonIntValue(userInterface, "Timeout");
		return (timeout == 0) ? DEFAULT_TIMEOUT : timeout;
	}

	/**
	 * First step of the chain. When the configuration is current it jumps to the application step
	 * and skips the UI, contactless and DOL steps.
	 */
	private void updateUserInterfaceOptions() {
		LOGGER.info("updateUserInterfaceOptions");
		if(!isConfigurationUpToDate()) {
			JSONObject userInterface = getJsonObjectValue(getConfiguration(), "UserInterface");

			int timeout = getJsonIntValue(userInterface, "Timeout");

			LanguageCode languageCode;
			try {
				// A missing name makes valueOf throw NullPointerException, and an unknown name
				// throws IllegalArgumentException. Both fall back to English.
				languageCode = LanguageCode.valueOf(getJsonStringValue(userInterface, "MerchantLanguageCode"));
			} catch (NullPointerException e){
				languageCode = LanguageCode.ENGLISH;
			} catch (IllegalArgumentException e){
				languageCode = LanguageCode.ENGLISH;
			}

			JSONObject pinPad = getJsonObjectValue(userInterface, "PinPad");

			boolean ignoreIccInserts = getJsonBooleanValue(pinPad, "IgnoreICCInsertsWhenDisabled");
			boolean enableEnhancedDisplay = getJsonBooleanValue(pinPad, "EnhancedContactlessDisplay");
			boolean disableExceptionHandling = getJsonBooleanValue(pinPad, "DisableExceptionHandling");
			boolean displayPinMessageOnLastFailure = getJsonBooleanValue(pinPad, "DisplayPINMessageOnLastFailure");
			boolean cardholderConfirmsCancellation = getJsonBooleanValue(pinPad, "CardholderConfirmsCancellation");
			boolean disableProgressScreens = getJsonBooleanValue(pinPad, "DisableProgressScreens");
			boolean enableCallCardIssuerMessage = getJsonBooleanValue(pinPad, "EnableCallCardIssuerMessage");

			// pin pad options are sent to the device as one bit per setting
			int pinOptions = 0;
			if (enableCallCardIssuerMessage){
				pinOptions |= 0x01;
			}
			// Sent as the byte 1 or 0.
			int savedBacklightSetting = (getJsonBooleanValue(userInterface,"AutomaticBacklight")) ? ONE : ZERO;

			LOGGER.debug("updateUserInterfaceOptions - start");
			if(disableProgressScreens) {
				pinOptions |= 0x02;
			}
			if(cardholderConfirmsCancellation) {
				pinOptions |= 0x04;
			}
			if(displayPinMessageOnLastFailure) {
				pinOptions |= 0x08;
			}
			if(disableExceptionHandling) {
				pinOptions |= 0x10;
			}
			if(enableEnhancedDisplay) {
				pinOptions |= 0x20;
			}
			if(ignoreIccInserts) {
				pinOptions |= 0x40;
			}

			// Uses the raw JSON timeout. Unlike getUserInterfaceTimeout, a missing value is sent
			// as 0 here rather than 60.
			getConfigurationManager().setCommandTimeout(timeout);

			// Moves on to configureContactless whatever the device answers, because this handler
			// does not read the response code.
			DeviceResponseHandler deviceResponseHandler =
					connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
						@Override
						public void onResponse(Map<Parameter, Object> parameterObjectMap) {
							LOGGER.debug("done updateUserInterfaceOptions");
							configureContactless();
						}
						@Override
						public void onProgress(ProgressMessage progressMessage, String s) {
						}
					});
			getConfigurationManager().setUserInterfaceOptions(
					timeout, languageCode,
					(byte) pinOptions,
					(byte) savedBacklightSetting,
					deviceResponseHandler);
		} else {
			LOGGER.debug("configuration already up to date. go to contact apps");
			updateContactApplications();
		}
	}

	/**
	 * Second step of the chain. Every flag missing from the Contactless section is sent as false,
	 * and a missing display time is sent as 0.
	 */
	private void configureContactless() {
		LOGGER.info("configureContactless");

		LOGGER.debug("configureContactless - start");
		JSONObject contactless = getJsonObjectValue(getConfiguration(), "Contactless");
		boolean cvmSupported = getJsonBooleanValue(contactless, "IsCVMSupported");
		boolean isAmexSupported = getJsonBooleanValue(contactless, "IsAMEXSupported");
		boolean enableCryptogram17 = getJsonBooleanValue(contactless, "EnableCryptogram17");
		boolean enableOnlineCryptogram = getJsonBooleanValue(contactless, "EnableOnlineCryptogram");
		boolean enableOnline = getJsonBooleanValue(contactless, "EnableOnline");
		boolean enableMagStripe = getJsonBooleanValue(contactless, "EnableMagStripe");
		boolean enableMagChip = getJsonBooleanValue(contactless, "EnableMagChip");
		boolean enableQVSDC = getJsonBooleanValue(contactless, "EnableQVSDC");
		boolean enableMSD = getJsonBooleanValue(contactless, "EnableMSD");
		int outcomeDisplayTime = getJsonIntValue(contactless, "ContactlessOutcomeDisplayTime");
		boolean isDPASEmvSupported = getJsonBooleanValue(contactless, "IsDPASEmvSupported");
		boolean isDPASMsrSupported = getJsonBooleanValue(contactless, "IsDPASMsrSupported");

		// A failed response is only logged, and the chain still continues to updateDols.
		DeviceResponseHandler deviceResponseHandler =
				connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
					@Override
					public void onResponse(Map<Parameter, Object> parameterObjectMap) {
						ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
						if (responseCode == ResponseCode.Success) {
							LOGGER.debug("configureContactless - success");
						} else {
							ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
							LOGGER.error("configureContactless - failed, {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
						}
						updateDols();
					}

					@Override
					public void onProgress(ProgressMessage progressMessage, String s) {
					}
				});

		getConfigurationManager().configureContactlessTransactionOptions(
				cvmSupported,
				isAmexSupported,
				enableCryptogram17,
				enableOnlineCryptogram,
				enableOnline,
				enableMagStripe,
				enableMagChip,
				enableQVSDC,
                enableMSD,
                isDPASEmvSupported,
                isDPASMsrSupported,
                outcomeDisplayTime,
				deviceResponseHandler);
    }

    /**
     * Needs all five string fields. If any is missing it logs and returns null instead of
     * throwing.
     */
    PublicKey convertKey(JSONObject keyJson) {
		PublicKey publicKey = null;
		String rid, index, key, exponent, checksum;
		try {
			rid = keyJson.getString("RID");
			index = keyJson.getString("Index");
			key = keyJson.getString("Key");
			exponent = keyJson.getString("Exponent");
			checksum = keyJson.getString("Checksum");
			publicKey = new PublicKey(rid, index, key, exponent, checksum);
		} catch (JSONException e) {
			LOGGER.error("convertKey: keyJson {} jsonException {}", keyJson.toString(), e.getMessage());
		}
		return publicKey;
	}

	/**
	 * Reads eleven fields. The constructor takes the floor limit before the CVM limit, which is a
	 * different order from the reads above. Any missing field makes the result null.
	 */
	ApplicationIdentifier convertContactlessAppId(JSONObject appJson) {
		ApplicationIdentifier result = null;
		String rid, pix, appVerTerm, appVerICC, priority, selectFlags, floorLimit, cvmLimit, txnLimit, termCaps, tlv;

		try {
			rid = appJson.getString("RID");
			pix = appJson.getString("PIX");
			appVerTerm = appJson.getString("TerminalAppVersion");
			appVerICC = appJson.getString("MinIccAppVersion");
			priority = appJson.getString("PriorityIndex");
			selectFlags = appJson.getString("SelectionFlags");
			cvmLimit = appJson.getString("CVMLimit");
			floorLimit = appJson.getString("FloorLimit");
			tlv = appJson.getString("TLV");
			termCaps = appJson.getString("TermCaps");
			txnLimit = appJson.getString("TxnLimit");
			result = new ApplicationIdentifier(rid, pix, appVerTerm, appVerICC, priority, selectFlags,
					floorLimit, cvmLimit, txnLimit, termCaps, tlv);
		} catch (JSONException e) {
			LOGGER.error("convertContactlessAppId: appJson {} jsonException {}", appJson.toString(), e.getMessage());
		}
		return result;
	}

	/**
	 * Contact entries need only the six selection fields that the two-argument-group constructor
	 * takes. A missing one makes the result null.
	 */
	ApplicationIdentifier convertContactAppId(JSONObject appJson) {
		ApplicationIdentifier result = null;
		String rid, pix, appVerTerm, appVerICC, priority, selectFlags;

		try {
			rid = appJson.getString("RID");
			pix = appJson.getString("PIX");
			appVerTerm = appJson.getString("TerminalAppVersion");
			appVerICC = appJson.getString("MinIccAppVersion");
			priority = appJson.getString("PriorityIndex");
			selectFlags = appJson.getString("SelectionFlags");
			result = new ApplicationIdentifier(rid, pix, appVerTerm, appVerICC, priority, selectFlags);

		} catch (JSONException e) {
			LOGGER.error("convertContactAppId: appJson {} jsonException {}", appJson.toString(), e.getMessage());
		}
		return result;
	}

	/**
	 * Compares numerically when both strings parse, so "9" against "10" gives -1. Otherwise it
	 * falls back to a case-insensitive string comparison, which returns any sign-bearing int. "2a"
	 * against "10" is positive because '2' sorts after '1'.
	 */
	private int compareVersions(String saved, String available) {
		try {
			int savedInt = Integer.parseInt(saved.trim());
			int availableInt = Integer.parseInt(available.trim());
			return (savedInt < availableInt) ? -1 : ((savedInt == availableInt) ? 0 : 1);
		} catch (NumberFormatException nfe) {
			return saved.compareToIgnoreCase(available);
		}
	}

	/**
	 * Returns false when nothing is saved or the firmware changed. Returns true when the JSON has
	 * no version, since there is nothing to install. Otherwise the saved version must compare,
	 * as numbers, not below the JSON version.
	 */
	private boolean areApplicationsUpToDate() {
		String applicationsSaved = retrieveApplicationsSetting();
		if(applicationsSaved != null) {
			String applicationsVersion = getApplicationsVersion();
			if(applicationsVersion != null) {
				if(didFirmwareChange()) {
					LOGGER.info("applicationConfigurationUpToDate: firmware changed so not up to date");
					return false;
				}
				// Current only when the saved version is not below the JSON version. Saved "4"
				// against available "5" compares to -1 and gives false.
				return compareVersions(applicationsSaved, applicationsVersion) >= 0;
			} else {
				LOGGER.info("applicationsUpToDate: could not find json version so unable to update");
				return true;
			}
		} else {
			LOGGER.info("applicationConfigurationUpToDate: no installed config so not up to date");
			return false;
		}
	}

	/**
	 * Uses the same rules as the applications check. Nothing saved or changed firmware means not
	 * current. A missing JSON version means current, because there is nothing to install.
	 */
	private boolean isConfigurationUpToDate() {
		String configurationSaved = retrieveConfigurationSetting();
		if(configurationSaved != null) {
			String configurationVersion = getConfigurationVersion();
			if(configurationVersion != null) {
				if(didFirmwareChange()) {
					LOGGER.info("isConfigurationUpToDate: firmware changed so not up to date");
					return false;
				} else {
					if (compareVersions(configurationSaved, configurationVersion) < 0) {
						LOGGER.info("isConfigurationUpToDate: newer version available so not up to date");
						return false;
					} else {
						LOGGER.info("isConfigurationUpToDate: configuration is up to date");
						return true;
					}
				}
			} else {
				LOGGER.info("isConfigurationUpToDate: could not find json version so unable to update");
				return true;
			}
		} else {
			LOGGER.info("isConfigurationUpToDate: no installed config so not up to date");
			return false;
		}
	}

	/**
	 * Adds an environment check to the usual rules. Keys saved from the test set count as stale
	 * once productionEnvironment is true. Both dates are parsed as MMddyyyy, and a parse failure
	 * counts as not current.
	 */
	private boolean areEmvKeysUpToDate() {
		String emvKeysSaved = retrieveKeyDate();
		if(emvKeysSaved != null) {
			String emvKeysVersion = getJsonStringValue(getKeys(), "Date");
			if(emvKeysVersion != null) {
				if(didFirmwareChange()) {
					LOGGER.info("areEMVKeysUpToDate: firmware changed so not up to date");
					return false;
				} else if(!isEnvironmentCorrect()) {
					LOGGER.info("areEMVKeysUpToDate: not correct environment so not up to date");
					return false;
				} else {
					SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy");
					try {
						Date dateSaved = dateFormat.parse(emvKeysSaved);
						Date dateAvailable = dateFormat.parse(emvKeysVersion);
						return dateSaved.compareTo(dateAvailable) >= 0;
					} catch (ParseException pe) {
						LOGGER.error("areEMVKeysUpToDate: parseException, pe {} ", pe.getMessage());
						return false;
					}
				}
			} else {
				LOGGER.info("areEMVKeysUpToDate: could not find json version so unable to update");
				return true;
			}
		} else {
			LOGGER.info("areEMVKeysUpToDate: no installed config so not up to date");
			return false;
		}
	}

	/**
	 * Checks applications, then configuration, then keys, and stops at the first stage that is
	 * stale. Any check may trigger the lazy resource load.
	 */
	public boolean isUpToDate() {
		if(!areApplicationsUpToDate()) {
			LOGGER.info("isUpToDate: Apps not up to date");
			return false;
		}
		if(!isConfigurationUpToDate()) {
			LOGGER.info("isUpToDate: DOLs not up to date");
			return false;
		}
		if(!areEmvKeysUpToDate()) {
			LOGGER.info("isUpToDate: keys not up to date");
			return false;
		}
		return true;
	}

	/**
	 * Sends the amount, contact online and contact response DOLs one after another. Each request
	 * is issued only from the previous request's success handler. Any failure maps the device
	 * error and ends the chain through notifyFailure, while full success continues to
	 * updateContactlessDol.
	 */
	private void updateDols() {
		LOGGER.info("updateDol - start");
		DeviceResponseHandler amountHandler =
				connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
					@Override
					public void onResponse(Map<Parameter, Object> parameterObjectMap) {
						ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
						if (responseCode == ResponseCode.Success) {
							LOGGER.debug("updateDol - amount DOL success");
						} else {
							ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
							LOGGER.error("updateDOL - setAmountDOL failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
							RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
							notifyFailure(error);
							return;
						}
						DeviceResponseHandler contactOnlineHandler =
								connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
									@Override
									public void onResponse(Map<Parameter, Object> parameterObjectMap) {
										ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
										if (responseCode == ResponseCode.Success) {
											LOGGER.debug("updateDol - online DOL success");
										} else {
											ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
											LOGGER.error("updateDOL - setOnlineDOL failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
											RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
											notifyFailure(error);
											return;
										}
										DeviceResponseHandler contactResponseHandler =
												connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
													@Override
													public void onResponse(Map<Parameter, Object> parameterObjectMap) {
														ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
														if (responseCode == ResponseCode.Success) {
															LOGGER.debug("updateDol - response DOL success");
															updateContactlessDol();
														} else {
															ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
															LOGGER.error("updateDOL - setResponseDOL failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
															RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
															notifyFailure(error);
														}
													}
													@Override
													public void onProgress(ProgressMessage progressMessage, String s) {
													}
												});
										getConfigurationManager().setResponseDOL(ContactResponseDol.getInstance().getDol(), contactResponseHandler);
									}
									@Override
									public void onProgress(ProgressMessage progressMessage, String s) {
									}
								});
						getConfigurationManager().setOnlineDOL(ContactOnlineDol.getInstance().getDol(), contactOnlineHandler);
					}
					@Override
					public void onProgress(ProgressMessage progressMessage, String s) {
					}
				});
		getConfigurationManager().setAmountDOL(AmountDol.getInstance().getDol(), amountHandler);
	}

	/**
	 * Runs when the applications are stale. It removes the saved applications version first, so an
	 * update that stops partway is retried. It then clears the device AID list and submits the
	 * contact IDs only after the clear succeeds.
	 */
	private void updateContactApplications() {
		LOGGER.info("updateContactApplications");
		if(!areApplicationsUpToDate()) {
			LOGGER.debug("updateContactApplications - start");
			clearApplicationsSetting();
			try {
				JSONArray applications = getApplications().getJSONArray("Contact");
				final Set<ApplicationIdentifier> identifiers = new HashSet<ApplicationIdentifier>();
				for (int i = 0; i < applications.length(); i++) {
					ApplicationIdentifier app = convertContactAppId(applications.getJSONObject(i));
					identifiers.add(app);
				}

				DeviceResponseHandler clearDeviceHandler =
						connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
							@Override
							public void onResponse(Map<Parameter, Object> parameterObjectMap) {
								ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
								if (responseCode == ResponseCode.Success) {
									LOGGER.debug("updateContactApplications - clear success");
									// Passed straight to submitAIDList instead of being wrapped by
									// the connectivity helper like the other handlers.
									DeviceResponseHandler deviceResponseHandler = new DeviceResponseHandler() {
										@Override
										public void onResponse(Map<Parameter, Object> parameterObjectMap) {
											ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
											if (responseCode == ResponseCode.Success) {
												LOGGER.debug("updateContactApplications - submitAID success");
												updateContactlessApplications();
											} else {
												ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
												LOGGER.error("updateContactApplications - submitAIDList failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
												RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
												notifyFailure(error);
											}
										}

										@Override
										public void onProgress(ProgressMessage progressMessage, String s) {
										}
									};
									getConfigurationManager().submitAIDList(identifiers, deviceResponseHandler);

								} else {
									ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
									LOGGER.error("updateContactApplications - clearAIDList failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
									RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
									notifyFailure(error);
								}
							}

							@Override
							public void onProgress(ProgressMessage progressMessage, String s) {
							}
						});
				getConfigurationManager().clearAIDSList(clearDeviceHandler);
			} catch (JSONException e) {
				LOGGER.error("updateContactApplications: jsonException {}", e.getMessage());
				notifyFailure(RuaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
			}
		} else {
			LOGGER.debug("apps up to date, go to updateKeys");
			updateKeys();
		}
	}

	/**
	 * Builds the contactless ID set. On success it saves the applications version and moves to the
	 * key step, and on failure it reports through notifyFailure.
	 */
	private void updateContactlessApplications() {
		LOGGER.debug("updateContactlessApplications");

		LOGGER.debug("updateContactlessApplications - start");
		// Reloads if needed, because this step is reached from a device callback rather than from
		// a caller that has already loaded the resource.
		loadConfigurationIfNeeded();
		try {
			JSONArray applications = getApplications().getJSONArray("Contactless");
			final Set<ApplicationIdentifier> identifiers = new HashSet<ApplicationIdentifier>();
			for(int i = 0; i < applications.length(); i++) {
				ApplicationIdentifier app = convertContactlessAppId(applications.getJSONObject(i));
				identifiers.add(app);
			}

			DeviceResponseHandler submitDeviceHandler =
					connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
						@Override
						public void onResponse(Map<Parameter, Object> parameterObjectMap) {
							ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
							if (responseCode == ResponseCode.Success) {
								LOGGER.debug("updateContactlessApplications - submitContactlessAIDList success");
								saveApplicationsVersion();
								updateKeys();
							} else {
								ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
								LOGGER.error("updateContactlessApplications - submitContactlessAIDList failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
								RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
								notifyFailure(error);
							}
						}
						@Override
						public void onProgress(ProgressMessage progressMessage, String s) {
						}
					});
			getConfigurationManager().submitContactlessAIDList(identifiers, submitDeviceHandler);
		} catch (JSONException e) {
			LOGGER.error("updateContactlessApplications: jsonException {}", e.getMessage());
			notifyFailure(RuaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}
	}

	/**
	 * Submits keys recursively across device callbacks: index 0, then 1 after success, and so on.
	 * With three keys it submits 0, 1 and 2, and the call with 3 records the environment and key
	 * date and finishes. A failure stops the chain with the key date still cleared, so the keys
	 * stay stale.
	 */
	private void updateKeyAt(final int keyIndex) {
		loadConfigurationIfNeeded();
		try {
			JSONArray keys = getKeys().getJSONArray("Public");
			// The index is checked against the current key set each time, because getKeys is read
			// again on every recursive call.
			if(keyIndex < keys.length()) {
				PublicKey key = convertKey(keys.getJSONObject(keyIndex));
				DeviceResponseHandler deviceResponseHandler =
						connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
							@Override
							public void onResponse(Map<Parameter, Object> parameterObjectMap) {
								ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
								if (responseCode != ResponseCode.Success) {
									ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
									LOGGER.error("updateKeyAt - submitPublicKey failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
									RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
									notifyFailure(error);
									return;
								}
								//submit next key
								updateKeyAt(keyIndex+1);
							}
							@Override
							public void onProgress(ProgressMessage progressMessage, String s) {
							}
						});
				getConfigurationManager().submitPublicKey(key,deviceResponseHandler);
			} else {
				LOGGER.debug("updateKeys - done");
				saveEnvironmentAndKeyDate();
				finishUpdate();
			}
		} catch (JSONException e) {
			LOGGER.error("updateKeyAt: keyIndex {}, jsonException {}", Integer.toString(keyIndex), e.getMessage());
			notifyFailure(RuaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}
	}

	/**
	 * When the keys are stale it clears the device keys and then restarts submission from index 0.
	 * When they are current the update finishes here.
	 */
	private void updateKeys() {
		LOGGER.info("updateKeys");

		if(!areEmvKeysUpToDate()) {
			LOGGER.debug("updateKeys - start");
			DeviceResponseHandler clearDeviceHandler =
					connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
						@Override
						public void onResponse(Map<Parameter, Object> parameterObjectMap) {
							// Removes the stored date before the response is checked. A failed
							// clear or a later failed submit therefore always leaves the keys
							// marked stale.
							clearEmvKeyDate();
							ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
							if (responseCode == ResponseCode.Success) {
								LOGGER.debug("updateKeys - clear done");
								updateKeyAt(ZERO);
							} else {
								ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
								LOGGER.error("updateKeyAt - clearPublicKeys failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
								RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
								notifyFailure(error);
							}
						}
						@Override
						public void onProgress(ProgressMessage progressMessage, String s) {
						}
					});
			getConfigurationManager().clearPublicKeys(clearDeviceHandler);
		} else {
			LOGGER.debug("keys are up to date, done");
			finishUpdate();
		}
	}

	/**
	 * Sends the contactless online DOL and then the contactless response DOL. The configuration
	 * version is saved only after both succeed, and then the chain moves on to the application
	 * step.
	 */
	private void updateContactlessDol() {
		LOGGER.info("updateContactlessDol");
		DeviceResponseHandler deviceResponseHandler =
				connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
					@Override
					public void onResponse(Map<Parameter, Object> parameterObjectMap) {
						ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
						if (responseCode == ResponseCode.Success) {
							LOGGER.debug("updateContactlessDol - contactless online DOL success");

							DeviceResponseHandler deviceResponseHandler = new DeviceResponseHandler() {
								@Override
								public void onResponse(Map<Parameter, Object> parameterObjectMap) {
									ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
									if (responseCode == ResponseCode.Success) {
										LOGGER.debug("updateContactlessDol - contactless response DOL success");
										saveConfigurationVersion();
										updateContactApplications();
									} else {
										ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
										LOGGER.error("updateContactlessDol - setContactlessResponseDOL failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
										RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
										notifyFailure(error);
									}
								}

								@Override
								public void onProgress(ProgressMessage progressMessage, String s) {
								}
							};
							getConfigurationManager().setContactlessResponseDOL(ContactlessResponseDol.getInstance().getDol(), deviceResponseHandler);

						} else {
							ErrorCode errorCode = (ErrorCode) parameterObjectMap.get(Parameter.ErrorCode);
							LOGGER.error("updateContactlessDol - setContactlessOnlineDOL failed with {}",(errorCode != null) ? errorCode.toString() : "null errorCode");
							RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
							notifyFailure(error);
						}
					}
					@Override
					public void onProgress(ProgressMessage progressMessage, String s) {
					}
				});
		getConfigurationManager().setContactlessOnlineDOL(
				ContactlessOnlineDol.getInstance().getDol(),
				deviceResponseHandler);
	}


	/**
	 * Clears the listener after the first report, so repeated failures cannot reach the caller
	 * twice.
	 */
	private void notifyFailure(RuaWrapperError error) {
		LOGGER.error("updateFailed: error {}", error.getCode().name());
		if(listener != null) {
			listener.onFailure(error);
			listener = null;
		}
	}

	/**
	 * Records the current app version as the Firmware marker, so didFirmwareChange returns false
	 * on the next check. This runs whether or not any key was sent.
	 */
	private void finishUpdate() {
		LOGGER.info("updateFinished");
		saveSetting(firmwareKey(), appVersion);
		if(listener != null) {
			listener.onSuccess();
			listener = null;
		}
	}


	/**
	 * Maps the externally supplied key data field by field into the library's PublicKey.
	 */
	private PublicKey convertCapk(RuaCapkData data) {
		return new PublicKey(data.getrId(),
				data.getcAPublicKeyIndex(),
				data.getcAPublicKey(),
				data.getExponent(),
				data.getCheckSum());
	}

	/**
	 * Unlike updateKeyAt, it continues past failed submits. A failure passes null as the date, and
	 * null is then carried to the end. With two keys where the second fails, the final
	 * updateEmvKeyDate(null) removes the stored date. The callback receives onSuccess in either
	 * case.
	 */
	private void submitKeysFrom(final String date, final List<RuaCapkData> keys, final int keyIndex, final UpdateCallback callback) {
		if(keyIndex < keys.size()) {
			PublicKey publicKey = convertCapk(keys.get(keyIndex));
			DeviceResponseHandler deviceResponseHandler =
					connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
						@Override
						public void onResponse(Map<Parameter, Object> parameterObjectMap) {
							ResponseCode responseCode = (ResponseCode) parameterObjectMap.get(Parameter.ResponseCode);
							if (responseCode != ResponseCode.Success) {
								LOGGER.error("updateKeys failed but keep going: {}", responseCode.toString());
								submitKeysFrom(null, keys, keyIndex+1, callback);
							} else {
								submitKeysFrom(date, keys, keyIndex+1, callback);
							}
						}
						@Override
						public void onProgress(ProgressMessage progressMessage, String s) {
						}
					});
			getConfigurationManager().submitPublicKey(publicKey, deviceResponseHandler);
		} else {
			updateEmvKeyDate(date);
			if(callback != null) {
				callback.onSuccess();
			}
		}
	}

	/**
	 * Installs an externally supplied key list. It clears the device keys and then submits the
	 * list, and the clear's response code is not examined. It never writes the Environment marker
	 * or the stored listener.
	 */
	public void updateKeysWithDate(final String date, final List<RuaCapkData> keys, final UpdateCallback callback) {
		LOGGER.info("update the keys with date: {}", date != null ? date.toString() : "null");
		DeviceResponseHandler deviceResponseHandler =
				connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
					@Override
					public void onResponse(Map<Parameter, Object> parameterObjectMap) {
						clearEmvKeyDate();
						submitKeysFrom(date, keys, ZERO, callback);
					}
					@Override
					public void onProgress(ProgressMessage progressMessage, String s) {
					}
				});
		getConfigurationManager().clearPublicKeys(deviceResponseHandler);
	}

    /**
     * Looks up the manager from the device-manager singleton on every call, so each step uses the
     * manager that is current at that moment.
     */
    private ConfigurationManager getConfigurationManager() {
        return RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager();
    }

	public void setProductionEnvironment(boolean enviroment) { this.productionEnvironment = enviroment; }

	public boolean isProductionEnvironment() { return productionEnvironment; }

	/**
	 * Only "1" means production, and any other number means test. A missing or unparseable value
	 * counts as a mismatch. A stored "0" with productionEnvironment set to true gives false.
	 */
	private boolean isEnvironmentCorrect() {
		String environmentValue = retrieveEnvironmentSetting();
		if(environmentValue == null) {
			return false; //if the environment setting was not found we were not told which environment the key comes from so assume no
		} else {
			boolean installedProduction = false;
			try {
				installedProduction = (Integer.parseInt(environmentValue) == 1);
			} catch (NumberFormatException nfe) {
				LOGGER.error("couldn't parse environment key, assuming environment is not correct");
				return false;
			}
			//return true if the stored environment is the same as the desired
			return productionEnvironment == installedProduction;
		}
	}

	private String environmentKey() { return prefixKey("Environment"); }

	private String retrieveEnvironmentSetting() { return retrieveSetting(environmentKey()); }

	private String firmwareKey() { return prefixKey("Firmware"); }

	/**
	 * A missing Firmware marker counts as a change, so a reader with no record always needs a full
	 * update. The comparison ignores case, and a null appVersion never matches.
	 */
	private boolean didFirmwareChange() {
		String configSaved = retrieveSetting(firmwareKey());
		if(configSaved == null) {
			LOGGER.info("didFirmwareChange: no stored value so yes");
			return true;
		} else {
			if(configSaved.equalsIgnoreCase(appVersion)) {
				return false;
			} else {
				LOGGER.info("didFirmwareChange: different stored value so yes");
				return true;
			}
		}
	}
}
