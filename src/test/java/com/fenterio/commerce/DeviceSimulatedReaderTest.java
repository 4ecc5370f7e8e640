/*
 * Drives the simulated card reader, chosen by turning the simulator property on, through calls
 * made outside a sale. selectAndConnect runs before each test: it finds and selects the reader
 * named Test, checks that the account's selection is that same object, and waits for initialized.
 * The simulated reader answers the PIN, signature and amount requests with fixed values and
 * refuses pairing.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import gateway.GatewayServer;

import java.util.EnumSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The simulated card reader as a caller reaches it: found and selected through the account's
 * card readers, connected, then driven through ECLCardReaderInterface (its other jobs are in
 * CardReaderStateMachineTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSimulatedReaderTest {

    private final DeviceEvents events = new DeviceEvents();
    private ConvergeAccount account;
    private ECLCardReaderInterface reader;

    @Before
    public void selectAndConnect() throws Exception {
        System.setProperty("fenterio.simulator", "true");
        account = SdkTestSupport.openAccount();
        // A null provider type leaves the search open to any provider; with the simulator on, the
        // reader found must be named Test.
        reader = events.findAndSelect(account.getCardReaders(), ECLDeviceConnectionType.enumSetForAll(), null);
        assertEquals("Test", reader.getName());
        assertSame(reader, account.getCardReaders().getSelectedDevice());
        reader.addConnectionListener(events.connection());
        // false connects without allowing an update.
        reader.connectAndInitialize(false);
        events.await("initialized");
    }

    @After
    public void tearDown() {
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
    }

    @Test
    public void pairingIsNotSupported() {
        reader.pair(events.pairing());
        events.await("pairingError:ECLDevicePairingNotSupported");
    }

    @Test
    public void pinSignatureAndAmountConfirmationOutsideASale() {
        reader.retrievePin(events.pin(), null);
        // The pin event pairs the PIN block and the KSN with a slash, here the simulator's fixed
        // 1234 and ksn.
        events.await("pin:1234/ksn");
        reader.retrieveSignature(events.signature());
        events.await("signature:SIG_BIN_2");
        reader.confirmAmount(events.amount(), new ECLMoney(ECLCurrencyCode.USD, 500L), ECLTransactionType.SALE);
        events.await("amountConfirmed:true");
    }

    @Test
    public void selectingANameNoProviderKnowsClearsTheSelection() {
        // setDeviceToUse returns null for a name that no provider offers, and the earlier
        // selection (Test) is dropped, not kept.
        assertNull(account.getCardReaders().setDeviceToUse("Other", EnumSet.of(ECLDeviceConnectionType.WIRED)));
        assertNull(account.getCardReaders().getSelectedDevice());
    }
}
