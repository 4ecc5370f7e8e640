package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gateway.GatewayServer;

import java.io.File;
import java.util.EnumSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Printers and check readers as a caller finds them through the account.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePrinterAndCheckReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DeviceEvents events = new DeviceEvents();

    @After
    public void tearDown() {
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
        System.clearProperty("stario.printers");
    }

    /**
     * The printer search lists each StarIO port under the name its blanked format gives (empty),
     * so the two printers come as one empty name, and no printer is provided for it.
     */
    @Test
    public void printerSearchStopsAtTheBlankedName() throws Exception {
        File first = new File(folder.getRoot(), "first.bin");
        File second = new File(folder.getRoot(), "second.bin");
        System.setProperty("stario.printers", "TCP:127.0.0.1=" + first + ",BT:00:11:22:33:44:55=" + second);
        ECLDevicesInterface<ECLPrinterInterface> printers = SdkTestSupport.openAccount().getPrinters();

        assertNull(events.findAndSelect(printers, EnumSet.of(ECLDeviceConnectionType.WIRELESS), null));
        assertEquals(1, events.found.size());
        assertEquals("", events.found.get(0).getName());
        assertEquals(EnumSet.of(ECLDeviceConnectionType.WIRELESS), events.found.get(0).getConnectionTypes());
        assertNull(printers.getSelectedDevice());
    }

    /** The simulator's check reader is found on a wired search; its provider hands out no reader. */
    @Test
    public void simulatedCheckReaderIsFoundButNotProvided() throws Exception {
        System.setProperty("fenterio.simulator", "true");
        ECLDevicesInterface<ECLCheckReaderInterface> checkReaders = SdkTestSupport.openAccount().getCheckReaders();

        assertNull(events.findAndSelect(checkReaders, EnumSet.of(ECLDeviceConnectionType.WIRELESS), null));
        assertEquals(0, events.found.size());
        assertNull(events.findAndSelect(checkReaders, EnumSet.of(ECLDeviceConnectionType.WIRED), null));
        assertEquals("SimulatedCheckReader", events.found.get(0).getName());
        assertNull(checkReaders.getSelectedDevice());
    }
}
