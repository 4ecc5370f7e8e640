/*
 * Runs under Robolectric: it stores a device id in the simulated Android secure settings, then
 * expects `nornelin.provider.Settings.Secure` to read it back through the `AndroidContext`
 * resolver. It also expects that class to report the Android platform and version "35", and to
 * give null when the resolver is null.
 */
package nornelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nornelin.content.Platform;
import nornelin.content.android.AndroidContext;

/** The platform layer as the payment SDK uses it on Android. */
@RunWith(RobolectricTestRunner.class)
public class NornelinAndroidTest {

    @Test
    public void settingsReadTheDeviceIdThroughTheAndroidResolver() {
        AndroidContext context = new AndroidContext(RuntimeEnvironment.getApplication());
        // The stored id carries spaces on both sides, so the next assertion expects them stripped
        // from what is read back.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, " a1b2 ");
        assertEquals("a1b2", nornelin.provider.Settings.Secure.getString(context.getContentResolver(),
                nornelin.provider.Settings.Secure.SecureSetting.DEVICEID));
        assertEquals(Platform.ANDROID, nornelin.provider.Settings.Secure.getPlatform(context.getContentResolver()));
        assertEquals("35", nornelin.provider.Settings.Secure.getPlatformVersion(context.getContentResolver()));
        // A null resolver is expected to yield null rather than throw.
        assertNull(nornelin.provider.Settings.Secure.getString(null, nornelin.provider.Settings.Secure.SecureSetting.DEVICEID));
    }
}
