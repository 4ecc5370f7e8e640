package nornelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import nornelin.content.Platform;
import nornelin.content.android.AndroidContext;
import nornelin.hardware.DeviceGroup;
import nornelin.util.Base64;
import nornelin.util.Hex;

/** The platform layer as the payment SDK uses it on Android. */
@RunWith(RobolectricTestRunner.class)
public class NornelinAndroidTest {

    @Test
    public void hexEncodesPaddedAndDecodesBackAndFailsToEmpty() {
        assertEquals("0000000000000000000000000000000000000041", Hex.encodeToHex("A"));
        assertEquals("A", Hex.decode(Hex.encodeToHex("A")).replace("\0", ""));
        assertEquals("kasa ✓", Hex.decode("6B61736120E29C93"));
        assertEquals("", Hex.decode("41F"));
        assertEquals("", Hex.encodeToHex(null));
    }

    @Test
    public void theModuleGivesAndroidsBase64ContextAndConnections() {
        NornelinAndroidModule module = new NornelinAndroidModule(RuntimeEnvironment.getApplication());
        Base64 base64 = module.providesBase64();
        byte[] bytes = new byte[60];
        String wrapped = base64.encodeToString(bytes, Base64.DEFAULT);
        assertTrue(wrapped.contains("\n"));
        assertEquals(wrapped.replace("\n", ""), base64.encodeToString(bytes, Base64.NO_WRAP));
        assertArrayEquals("kasa".getBytes(StandardCharsets.UTF_8), base64.decode("a2FzYQ==", Base64.DEFAULT));

        assertTrue(module.providesConnections().getPortsForVendorIdAndProductId(new DeviceGroup[0]).isEmpty());
    }

    @Test
    public void settingsReadTheDeviceIdThroughTheAndroidResolver() {
        AndroidContext context = new AndroidContext(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, " a1b2 ");
        assertEquals("a1b2", nornelin.provider.Settings.Secure.getString(context.getContentResolver(),
                nornelin.provider.Settings.Secure.SecureSetting.DEVICEID));
        assertEquals(Platform.ANDROID, nornelin.provider.Settings.Secure.getPlatform(context.getContentResolver()));
        assertEquals("35", nornelin.provider.Settings.Secure.getPlatformVersion(context.getContentResolver()));
        assertNull(nornelin.provider.Settings.Secure.getString(null, nornelin.provider.Settings.Secure.SecureSetting.DEVICEID));
        assertNull(new AndroidContext(null).getContentResolver());
    }
}
