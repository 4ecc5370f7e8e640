package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.alnolix.rba_sdk.RBA_API;

/**
 * Reads the terminal's identity, versions and battery from its configuration (M61, group 91),
 * plus the custom configuration version and branding (group 14), and keeps the model for the
 * configuration helper's bundle lookups.
 */
public class IngenicoDeviceInformationFactory {

    static final String DEVICE_GROUP = "91";

    /**
     * With shouldCheckIfExists false, the information saved from the last read is returned when
     * there is any, so an update can compare it with the device that comes back. Without a
     * connected terminal there is nothing to read: the result is null.
     */
    public IngenicoDeviceInformation getDeviceInformation(IngenicoRbaWrapper wrapper, boolean shouldCheckIfExists) {
        IngenicoDeviceInformation saved = IngenicoDeviceInfoHolder.getInstance().getDeviceInformation();
        if (!shouldCheckIfExists && saved != null) {
            return saved;
        }
        if (!wrapper.isDeviceConnected()) {
            return null;
        }
        IngenicoConfigurationHelper helper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
        IngenicoDeviceInformation info = new IngenicoDeviceInformation();
        info.setRbaSdkVersion(RBA_API.GetVersion());
        info.setDeviceModel(read(wrapper, helper, "1", ""));
        if (!info.getDeviceModel().isEmpty()) {
            // The bundle files are looked up under the model of the terminal last read.
            helper.setCardReaderModel(info.getDeviceModel().toLowerCase());
        }
        info.setDeviceName(read(wrapper, helper, "2", info.getDeviceModel()));
        info.setSerialNumber(read(wrapper, helper, "3", ""));
        info.setOsVersion(read(wrapper, helper, "4", ""));
        info.setAppVersion(read(wrapper, helper, "5", ""));
        info.setBatteryLevel(read(wrapper, helper, "6", "N/A"));
        info.setBatteryChargingState(read(wrapper, helper, "7", ""));
        info.setSignatureCaptureSupported("1".equals(read(wrapper, helper, "8", "0")));
        info.setPaymentAppVersion(info.getAppVersion());
        info.setFenterioConfigVersion(helper.getCustomConfigurationVersion(wrapper));
        info.setFenterioConfigBranding(helper.getCustomConfigurationBranding(wrapper));
        return info;
    }

    private static String read(IngenicoRbaWrapper wrapper, IngenicoConfigurationHelper helper, String index, String absent) {
        String value = helper.readConfigurationParameter(wrapper, DEVICE_GROUP, index);
        return value == null ? absent : value;
    }
}
