/*
 * Maps RUA device information onto commerce card reader attributes: entry modes and options come
 * from capability flags, the display name falls back through several fields, and version, serial
 * and counter fields are copied across. A null input gives null instead of empty attributes.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

import java.util.EnumSet;

class RuaDeviceInformationToCardReaderAttributes {

	public static ECLCardReaderAttributes convert(RuaDeviceInformation deviceInformation) {
		if (deviceInformation == null) {
			return null;
		} else {
			ECLCardReaderAttributes attributes = new ECLCardReaderAttributes();
			// Four capability flags map to four entry types; a device reporting none gets an empty
			// set.
			EnumSet<ECLCardEntryType> entryModes = EnumSet.noneOf(ECLCardEntryType.class);
			if (deviceInformation.supportsMagStripeContact()) {
				entryModes.add(ECLCardEntryType.SWIPE);
			}
			if (deviceInformation.supportsMagStripeContactless()) {
				entryModes.add(ECLCardEntryType.MSD_PROXIMITY);
			}
			if (deviceInformation.supportsEmvContact()) {
				entryModes.add(ECLCardEntryType.EMV_CONTACT);
			}
			if (deviceInformation.supportsManualEntry()) {
				entryModes.add(ECLCardEntryType.MANUALLY_ENTERED);
			}
			attributes.setEntryModes(entryModes);

			attributes.setManufacturer(deviceInformation.getManufactureId());
			String deviceName = deviceInformation.getDeviceName();
			// Name fallback order: name, then model, then manufacture serial; a name of "" with
			// model "X" gives "X", and empty name and model give the serial.
			if (deviceName == null || deviceName.length() == 0) {
				deviceName = deviceInformation.getDeviceModel();
				if (deviceName == null || deviceName.length() == 0) {
					deviceName = deviceInformation.getManufactureSerialNumber();
				}
			}
			attributes.setName(deviceName);
			attributes.setModel(deviceInformation.getDeviceModel());

			EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);
			if (deviceInformation.isSignatureCaptureSupported()) {
				options.add(ECLCardReaderOption.SIGNATURE);
			}

			// Set only when true, so a false flag leaves the attributes' default.
			if (deviceInformation.isCapableOfPairing()){
				attributes.setCapableOfPairing(true);
			}

			attributes.setOptions(options);

			attributes.setOsVersion(deviceInformation.getOsVersion());
			attributes.setSdkVersion(deviceInformation.getRuaSdkVersion());
			attributes.setSerialNumber(deviceInformation.getSerialNumber());
			attributes.setManufacturer(deviceInformation.getManufactureId());
			attributes.setManufactureDate(deviceInformation.getManufactureDate());
			attributes.setPaymentAppName(deviceInformation.getPaymentAppName());
			attributes.setPaymentAppVersion(deviceInformation.getPaymentAppVersion());
			attributes.setSecurityModuleVersion(deviceInformation.getSecurityModuleVersion());
			attributes.setFenterioConfigVersion(deviceInformation.getFenterioConfigVersion());
			attributes.setCountMsrSwipes(deviceInformation.getCountMsrSwipes());
			// The bad-track-2 count is taken from the device's bad MSR swipe read count.
			attributes.setCountBadTrack2Reads(deviceInformation.getCountBadMsrSwipeReads());
			// Always false, whatever the device reports.
			attributes.setSupportStatusDuringCardRead(false);

			return attributes;
		}
	}

}
