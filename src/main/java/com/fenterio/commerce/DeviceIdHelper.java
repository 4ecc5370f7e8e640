/*
 * Reads the device identifier from the platform's secure settings, and returns "Unknown" when the
 * setting is absent.
 */
package com.fenterio.commerce;

import nornelin.content.Context;
import nornelin.provider.Settings;

class DeviceIdHelper {
	
	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.SecureSetting.DEVICEID);
		
		if(deviceId == null) {
			deviceId = "Unknown";
		}
		
		return deviceId;
	}

}
