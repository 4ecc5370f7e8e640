/*
 * Builds ECLCardReaderAttributes from IngenicoDeviceInformation: fixed entry modes, a display name
 * made from device name, model and serial number, options from signature support plus gratuity,
 * and field-by-field copies of versions and counters. Null input gives null.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

import java.util.EnumSet;

class RBADeviceInformationToCardReaderAttributes {
	public static ECLCardReaderAttributes convert(IngenicoDeviceInformation deviceInformation) {
		if (deviceInformation == null) {
			return null;
		}
		ECLCardReaderAttributes readerAttributes = new ECLCardReaderAttributes();
		// Entry modes are the same for every device, whatever the information says.
		readerAttributes.setEntryModes(EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY, ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MANUALLY_ENTERED,
				ECLCardEntryType.MOBILE));
		readerAttributes.setManufacturer(deviceInformation.getManufactureId());
		String deviceName = deviceInformation.getDeviceName();
		String deviceModel = deviceInformation.getDeviceModel();
		String manufactureSerialNumber = deviceInformation.getManufactureSerialNumber();
		// Name rules, e.g. name "X" with serial "123" gives "X-123"; no name, model "M", serial
		// "9" gives "M-9"; no name, model "M" and no serial gives "M"; with neither name nor model
		// the serial is used as is, even if null or empty.
		if ((deviceName == null || deviceName.isEmpty())) {
			if ((deviceModel != null && !deviceModel.isEmpty())) {
				if ((manufactureSerialNumber != null && !manufactureSerialNumber.isEmpty())) {
					deviceName = deviceModel + "-" + manufactureSerialNumber;
				} else {
					deviceName = deviceModel;
				}
			} else {
				deviceName = manufactureSerialNumber;
			}
		} else {
			if ((manufactureSerialNumber != null && !manufactureSerialNumber.isEmpty())) {
				deviceName = deviceName + "-" + manufactureSerialNumber;
			}
		}
		readerAttributes.setName(deviceName);
		readerAttributes.setModel(deviceModel);

		// Gratuity is always advertised; signature only when the device reports capture support.
		EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);
		if (deviceInformation.isSignatureCaptureSupported()) {
			options.add(ECLCardReaderOption.SIGNATURE);
		}
		options.add(ECLCardReaderOption.GRATUITY);
		
		readerAttributes.setOptions(options);

		readerAttributes.setOsVersion(deviceInformation.getOsVersion());
		readerAttributes.setSdkVersion(deviceInformation.getRbaSdkVersion());
		readerAttributes.setSerialNumber(deviceInformation.getSerialNumber());
		readerAttributes.setManufacturer(deviceInformation.getManufactureId());
		readerAttributes.setManufactureDate(deviceInformation.getManufactureDate());
		readerAttributes.setPaymentAppName(deviceInformation.getPaymentAppName());
		readerAttributes.setPaymentAppVersion(deviceInformation.getPaymentAppVersion());
		readerAttributes.setSecurityModuleVersion(deviceInformation.getSecurityModuleVersion());
		readerAttributes.setFenterioConfigVersion(deviceInformation.getFenterioConfigVersion());
			
		readerAttributes.setCountMsrSwipes(deviceInformation.getCountMsrSwipes());
		readerAttributes.setCountBadTrack1Reads(deviceInformation.getCountBadTrack1Reads());
		readerAttributes.setCountBadTrack2Reads(deviceInformation.getCountBadTrack2Reads());
		readerAttributes.setCountBadTrack3Reads(deviceInformation.getCountBadTrack3Reads());
		readerAttributes.setCountSignatures(deviceInformation.getCountSignatures());
		readerAttributes.setCountReboots(deviceInformation.getCountReboots());
		return readerAttributes;
	}
}
