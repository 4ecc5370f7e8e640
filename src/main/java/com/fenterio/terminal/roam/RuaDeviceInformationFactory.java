/*
 * Gathers reader details into one RuaDeviceInformation by chaining asynchronous reader calls.
 * Device capabilities come first, then version info, then device statistics, then battery status,
 * each started from inside the previous step's response handler. Every handler is wrapped by the
 * helper's createRuaDeviceResponseHandler, and all steps write into the same info object that the
 * caller's listener finally receives. A failed capabilities response does not stop the chain, but
 * a failure in the version, statistics or battery step ends it with a mapped error. Text read from
 * the reader is stripped of non-printable characters before it is stored.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.roam.roamreaderunifiedapi.ConfigurationManager;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.data.FileVersionInfo;
import com.roam.roamreaderunifiedapi.data.ReaderVersionInfo;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuaDeviceInformationFactory {
    private static final Logger logger = LoggerFactory.getLogger(RuaConnectivityHelper.class);

    /**
     * Callback pair for a retrieval; each path through the chains here finishes by calling exactly
     * one of these on the caller's listener.
     */
    public interface RuaDeviceInformationListener {
        void ruaDeviceInformationRetrievalSucceeded(RuaDeviceInformation response);
        void ruaDeviceInformationRetrievalFailed(RuaWrapperError error);
    }

    /**
     * Removes every character outside printable ASCII (0x20 to 0x7E), such as NULs, line breaks
     * and non-ASCII bytes, and then trims spaces. For example, "  AB12" followed by a NUL and a
     * newline becomes "AB12". Null input returns null rather than an empty string.
     */
    public static String cleanString(String value) {
        if (value == null) return null;
        return value.replaceAll("[^\\x20-\\x7e]", "").trim();
    }

    private static String readCleanString(Map<Parameter, Object> payload, Parameter key) {
        String val = (String) payload.get(key);
        return cleanString(val);
    }

    /**
     * Returns the decimal text of an Integer entry (57 becomes "57"), or null when the key is
     * absent. The cast throws ClassCastException if the payload holds another type under that key.
     */
    private static String readIntegerString(Map<Parameter, Object> payload, Parameter key) {
        Integer val = (Integer) payload.get(key);
        if (val == null) return null;
        return val.toString();
    }

    /**
     * Starts the full retrieval and returns at once; the result arrives later through the
     * listener. roamPairingEnabled is only forwarded to the helper's pairing check, and dev must
     * be the connected reader whose managers are queried.
     */
    public static void getDeviceInformation(final boolean roamPairingEnabled, final RuaConnectivityHelper roamConnectivityHelper, final RuaDeviceInformationListener listener, DeviceManager dev) {

        final RuaDeviceInformation info = new RuaDeviceInformation();

        // These three fields come from the SDK, the device type and the helper, not from a reader
        // response, so they are filled before any request is sent.
        info.setRuaSdkVersion(RoamReaderUnifiedAPI.getApiVersion());
        info.setDeviceModel(dev.getType().name());
        info.setFenterioConfigVersion(roamConnectivityHelper.getFenterioConfigVersion());

        // Kept in a final local so the nested capabilities handler can issue the readVersion
        // request on the same manager.
        final ConfigurationManager cfgManager = dev.getConfigurationManager();

        // Only the interface serial number is taken from the capabilities response. On a
        // non-success code the serial stays unset, and the version step fills it in later.
        cfgManager.getDeviceCapabilities(roamConnectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(ProgressMessage msg, String description) {

            }

            @Override
            public void onResponse(Map<Parameter, Object> payload) {

                ResponseCode code = (ResponseCode) payload.get(Parameter.ResponseCode);
                if (code == ResponseCode.Success) {
                    String interfaceDeviceSerialNumber = (String) payload.get(Parameter.InterfaceDeviceSerialNumber);
                    info.setSerialNumber(cleanString(interfaceDeviceSerialNumber));
                }

                // Issued whatever the capabilities result was, so a reader that rejects the
                // capabilities request can still produce a result.
                cfgManager.readVersion(roamConnectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                    @Override
                    public void onProgress(ProgressMessage msg, String description) {

                    }

                    @Override
                    public void onResponse(Map<Parameter, Object> payload) {

                        ResponseCode responseCode = (ResponseCode) payload.get(Parameter.ResponseCode);
                        if (responseCode == ResponseCode.Success) {
                            ReaderVersionInfo readerVersionInfo = (ReaderVersionInfo) payload.get(Parameter.ReaderVersionInfo);
                            // A success response without version info skips all version fields,
                            // but the chain still goes on to statistics and battery.
                            if (readerVersionInfo != null) {

                                // Fall back to the product serial number when no interface serial number was reported.
                                if (info.getSerialNumber() == null || info.getSerialNumber().isEmpty()) {
                                    info.setSerialNumber(cleanString(readerVersionInfo.getProductSerialNumber()));
                                }

                                // The EMV kernel version is what this code stores as the OS
                                // version.
                                info.setOsVersion(cleanString(readerVersionInfo.getEmvKernelVersion()));
                                info.setMacAddress(cleanString(readerVersionInfo.getBluetoothMacAddress()));
                                // Must run after setMacAddress, because the pairing check reads
                                // the cleaned MAC from info rather than the raw value.
                                info.setCapableOfPairing(roamConnectivityHelper.capableOfPairing(roamPairingEnabled, info.getMacAddress()));

                                List<FileVersionInfo> userFileVersions = readerVersionInfo.getUserFileVersions();
                                FileVersionInfo controlFileVersion = readerVersionInfo.getControlFileVersion();

                                // Collects the firmware text and the control file text into one
                                // string, which is stored as the payment app version.
                                StringBuilder sdkInfo = new StringBuilder();

                                if (userFileVersions != null) {
                                    StringBuilder firmwareVersionBuilder = new StringBuilder();
                                    // Each user file adds version, ".", verFlag with no separator
                                    // between files. For example, files ("1","A") and ("2","B")
                                    // give "1.A2.B".
                                    for (FileVersionInfo fileVersion : userFileVersions) {
                                        firmwareVersionBuilder.append(cleanString(fileVersion.version));
                                        firmwareVersionBuilder.append(".");
                                        firmwareVersionBuilder.append(cleanString(fileVersion.verFlag));
                                    }
                                    // Every entry adds at least ".", so this is empty only when
                                    // the list itself is empty.
                                    if (firmwareVersionBuilder.length() > 0) {
                                        String firmwareVersion = firmwareVersionBuilder.toString();
                                        info.setAppVersion(firmwareVersion);
                                        logger.info("firmware version: {}", firmwareVersion);

                                        sdkInfo.append(firmwareVersion);
                                    }
                                }

                                // The "CTRL" prefix marks where the control version starts inside
                                // sdkInfo. For example, firmware "1.A" and control ("3","C") give
                                // a payment app version of "1.ACTRL3.C".
                                if (controlFileVersion != null) {
                                    StringBuilder controlVersionBuilder = new StringBuilder();
                                    controlVersionBuilder.append("CTRL");
                                    controlVersionBuilder.append(cleanString(controlFileVersion.version));
                                    controlVersionBuilder.append(".");
                                    controlVersionBuilder.append(cleanString(controlFileVersion.verFlag));
                                    if (controlVersionBuilder.length() > 0) {
                                        String ctrlVersion = controlVersionBuilder.toString();
                                        logger.info("Firmware CTRL: {}", ctrlVersion);

                                        sdkInfo.append(ctrlVersion);
                                    }
                                }

                                // With neither user files nor a control file, the payment app
                                // version is left as it was.
                                if (sdkInfo.length() > 0) {
                                    info.setPaymentAppVersion(sdkInfo.toString());
                                }
                            }

                            // Statistics run first and battery second, and both write into the
                            // same info, so the response the caller finally receives carries
                            // version, counter and battery fields together.
                            getDeviceStatistics(new RuaDeviceInformationListener() {
                                @Override
                                public void ruaDeviceInformationRetrievalSucceeded(RuaDeviceInformation response) {

                                    // Battery status is requested only after statistics succeed.
                                    // The response passed on here is the shared info object.
                                    getBatteryStatus(new RuaDeviceInformationListener() {
                                        @Override
                                        public void ruaDeviceInformationRetrievalSucceeded(RuaDeviceInformation response) {
                                            listener.ruaDeviceInformationRetrievalSucceeded(response);
                                        }

                                        @Override
                                        public void ruaDeviceInformationRetrievalFailed(RuaWrapperError error) {
                                            listener.ruaDeviceInformationRetrievalFailed(error);
                                        }
                                    }, dev, roamConnectivityHelper, info);
                                }

                                @Override
                                public void ruaDeviceInformationRetrievalFailed(RuaWrapperError error) {
                                    // A statistics failure ends the chain before battery status is
                                    // requested.
                                    listener.ruaDeviceInformationRetrievalFailed(error);
                                }
                            }, dev, roamConnectivityHelper, info);

                        } else {
                            // Falls back to IoError when the reader gives no error code; otherwise
                            // the SDK code is mapped to the wrapper's error type.
                            ErrorCode errorCode = (ErrorCode) payload.get(Parameter.ErrorCode);
                            RuaWrapperError error = RuaWrapperError.CommunicationError.IoError;
                            if (errorCode != null) {
                                logger.error("readVersion failed with {}", errorCode.toString());
                                error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
                            } else {
                                logger.error("readVersion failed with null errorCode");
                            }

                            listener.ruaDeviceInformationRetrievalFailed(error);
                        }
                    }
                }));
            }
        }));
    }

    /**
     * Can also be called on its own with any info object: it sets only the battery level and hands
     * that same object to the listener. Failure handling matches the other steps, with IoError as
     * the default error.
     */
    public static void getBatteryStatus(final RuaDeviceInformationListener listener, DeviceManager dev, RuaConnectivityHelper roamConnectivityHelper, final RuaDeviceInformation info) {
        dev.getBatteryStatus(roamConnectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(ProgressMessage msg, String description) {
            }

            @Override
            public void onResponse(Map<Parameter, Object> payload) {
                ResponseCode code = (ResponseCode) payload.get(Parameter.ResponseCode);
                if (code == ResponseCode.Success) {
                    // Null when the reader omits the level, which leaves the battery level unset
                    // in the result.
                    String batteryLevel = readIntegerString(payload, Parameter.BatteryLevel);

                    info.setBatteryLevel(batteryLevel);

                    listener.ruaDeviceInformationRetrievalSucceeded(info);
                } else {
                    ErrorCode errorCode = (ErrorCode) payload.get(Parameter.ErrorCode);
                    RuaWrapperError error = RuaWrapperError.CommunicationError.IoError;
                    if (errorCode != null) {
                        logger.error("getBatteryStatus failed with {}", errorCode.toString());
                        error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
                    } else {
                        logger.error("getBatteryStatus failed with null errorCode");
                    }

                    listener.ruaDeviceInformationRetrievalFailed(error);
                }
            }
        }));
    }

    /**
     * Fills the five usage counters into info and reports success with that same object. A
     * non-success response reports a mapped error, or IoError when no error code is present.
     */
    public static void getDeviceStatistics(final RuaDeviceInformationListener listener, DeviceManager dev, RuaConnectivityHelper roamConnectivityHelper, final RuaDeviceInformation info) {
        dev.getDeviceStatistics(roamConnectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(ProgressMessage msg, String description) {
            }

            @Override
            public void onResponse(Map<Parameter, Object> payload) {
                ResponseCode code = (ResponseCode) payload.get(Parameter.ResponseCode);
                if (code == ResponseCode.Success) {
                    // Each counter is stored as text and becomes null when the reader leaves that
                    // key out, so one missing counter does not fail the step.
                    String countPowerOns = readIntegerString(payload, Parameter.SystemCountPowerON);
                    info.setCountPowerOns(countPowerOns);

                    String countMsrSwipes = readIntegerString(payload, Parameter.SystemCountTotalSwipes);
                    info.setCountMsrSwipes(countMsrSwipes);

                    String countBadMsrSwipeReads = readIntegerString(payload, Parameter.SystemCountBadSwipes);
                    info.setCountBadMsrSwipeReads(countBadMsrSwipeReads);

                    String countFallbackSwipes = readIntegerString(payload, Parameter.SystemCountFallbackSwipes);
                    info.setCountFallbackSwipes(countFallbackSwipes);

                    String countChipInsertions = readIntegerString(payload, Parameter.SystemCountChipInsertions);
                    info.setCountChipInsertions(countChipInsertions);

                    listener.ruaDeviceInformationRetrievalSucceeded(info);
                } else {
                    ErrorCode errorCode = (ErrorCode) payload.get(Parameter.ErrorCode);
                    RuaWrapperError error = RuaWrapperError.CommunicationError.IoError;
                    if (errorCode != null) {
                        logger.error("getDeviceStatistics failed with {}", errorCode.toString());
                        error = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
                    } else {
                        logger.error("getDeviceStatistics failed with null errorCode");
                    }

                    listener.ruaDeviceInformationRetrievalFailed(error);
                }
            }
        }));
    }

}
