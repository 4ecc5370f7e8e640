/*
 * Static helpers that read the device id, platform and platform version through a ContentResolver,
 * returning null when no resolver is given.
 */
package nornelin.provider;

import nornelin.content.ContentResolver;
import nornelin.content.Platform;

public class Settings {

    public static class Secure {

        public enum SecureSetting {
            DEVICEID
        }

        public static String getString(final ContentResolver contentResolver, final SecureSetting WEBCHAT_DEVICEID) {
            // Only the DEVICEID setting is recognised. A null resolver or any other setting yields
            // null instead of throwing.
            if (contentResolver != null && WEBCHAT_DEVICEID == SecureSetting.DEVICEID) {
                return contentResolver.getDeviceID();
            }
            return null;
        }

        public static Platform getPlatform(final ContentResolver contentResolver){
            // A null resolver gives null, so callers must handle a missing platform.
            if (contentResolver != null){
                return contentResolver.getPlatform();
            } else {
                return null;
            }
        }

        public static String getPlatformVersion(final ContentResolver contentResolver){
            if (contentResolver != null){
                return contentResolver.getPlatformVersion();
            } else {
                return null;
            }
        }
    }
}
