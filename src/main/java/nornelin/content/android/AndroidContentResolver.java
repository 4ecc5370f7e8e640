/*
 * Answers device and platform queries on Android. It reads ANDROID_ID from the secure settings
 * through the wrapped Android content resolver and reports the integer SDK level, converted to
 * decimal text, as the platform version.
 */
package nornelin.content.android;

import android.os.Build;
import android.provider.Settings;

import nornelin.content.ContentResolver;
import nornelin.content.Platform;

public class AndroidContentResolver implements ContentResolver {

    private android.content.ContentResolver androidContentResolver;

    AndroidContentResolver(android.content.ContentResolver androidContentResolver) {
        this.androidContentResolver = androidContentResolver;
    }

    @Override
    public String getDeviceID() {
        // Any exception, including one thrown when trimming a missing value, makes the ID null
        // instead of propagating.
        try {
            return Settings.Secure.getString(androidContentResolver, Settings.Secure.ANDROID_ID).trim();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String getPlatformVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public Platform getPlatform() {
        return Platform.ANDROID;
    }
}
