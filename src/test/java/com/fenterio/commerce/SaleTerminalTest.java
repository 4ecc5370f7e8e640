package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import gateway.GatewayServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Card sales through the SDK as the app calls it, on the payment terminal (terminal wrapper and
 * terminal SDK stand-in, stubs/terminals/us-swipe.properties), found as the app finds it: over
 * Bluetooth, paired under one of bluetooth.properties' address prefixes. The wrapper's native
 * library is the build's stand-in (-Djava.library.path).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTerminalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Progress names in arrival order. The list is synchronized because listener callbacks may
     * arrive off the test thread, and the ordering assertion prints it as its failure message.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private ConvergeAccount account;
    private ECLTransactionProcessorInterface processor;

    @Before
    public void setUp() throws Exception {
        // Both properties are set before openAccount, so they are already in place when the
        // account and its card readers are created; false selects real devices over the simulated
        // ones.
        System.setProperty("fenterio.simulator", "false");
        System.setProperty("rba.terminal.file", "stubs/terminals/us-swipe.properties");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice terminal = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The device is named and bonded on the Robolectric shadow adapter, so the SDK's Bluetooth
        // search finds it among the paired devices.
        shadowOf(terminal).setName("iPP320");
        shadowOf(adapter).setBondedDevices(Collections.singleton(terminal));
        account = SdkTestSupport.openAccount();
        processor = account.getTransactionProcessor();
    }

    @After
    public void tearDown() throws Exception {
        // getSelectedDevice is null when no sale selected a reader, and disconnect then returns at
        // once.
        SdkTestSupport.disconnect(account.getCardReaders().getSelectedDevice());
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
        System.clearProperty("rba.terminal.file");
    }

    /** Records the progress names, and opens prompted when the reader asks for the card. */
    private SdkTestSupport.Outcome recorder(final CountDownLatch prompted) {
        // The latch is counted down only for CARD_ENTRY_PROMPTED, so a test can act while the
        // terminal waits for the card. Tests that don't need this pass a fresh latch that nobody
        // awaits.
        return new SdkTestSupport.Outcome() {
            @Override
            public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
                events.add("uponSearchingDevice");
            }

            @Override
            public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
                events.add(progress.name());
                if (progress == ECLTransactionProgress.CARD_ENTRY_PROMPTED) {
                    prompted.countDown();
                }
            }
        };
    }

    @Test
    public void swipedSaleIsApproved() throws Exception {
        SdkTestSupport.Outcome ended = recorder(new CountDownLatch(1));
        new SdkTestSupport.CardSale(processor, 1234, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.errors);
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) ended.outcome;
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
        // The amount is in cents. Because partial approval is allowed, getting back the full 1234
        // shows the whole subtotal was authorized.
        assertEquals(1234, outcome.getAmountAuthorized().getAmount());
        assertEquals(ECLCardEntryType.SWIPE, outcome.getCardEntryType());
        // Checks only the order of events: the search comes before the card prompt, and the swipe
        // comes before completion.
        assertTrue(events.toString(), events.indexOf("uponSearchingDevice") < events.indexOf("CARD_ENTRY_PROMPTED")
                && events.indexOf("CARD_SWIPED") < events.indexOf("TRANSACTION_COMPLETED"));
    }

    /**
     * The chip's data reaches the SDK, whose TLV translator has no native library (its name is
     * blanked); the terminal, disconnected while it still ends the chip card, answers a card read
     * once connected again.
     */
    @Test
    public void chipSaleStopsAtTheTlvTranslationAndTheTerminalStillReadsACard() throws Exception {
        // Switched before the sale starts, so this one sale meets the chip profile instead of the
        // swipe profile setUp chose.
        System.setProperty("rba.terminal.file", "stubs/terminals/us-chip.properties");
        SdkTestSupport.Outcome ended = recorder(new CountDownLatch(1));
        new SdkTestSupport.CardSale(processor, 1234, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.outcome);
        // The sale fails instead of completing, and its first error is the TLV translation
        // failure. The next check shows the chip flow had reached online processing first.
        assertEquals(ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure, ((ECLCommerceError) ended.errors.get(0)).getCode());
        assertTrue(events.toString(), events.contains("SMARTCARD_PROCESSING_ONLINE"));
        ECLCardReaderInterface reader = account.getCardReaders().getSelectedDevice();
        SdkTestSupport.disconnect(reader);
        Thread.sleep(500); // past the terminal's answer.ms: its answer to the cut-off flow is lost with the link
        // Set back before connectAndInitialize, so the reconnected terminal serves the swipe
        // profile for the card read.
        System.setProperty("rba.terminal.file", "stubs/terminals/us-swipe.properties");
        DeviceEvents read = new DeviceEvents();
        // The listener is added before connecting, so the initialized event cannot be missed.
        reader.addConnectionListener(read.connection());
        reader.connectAndInitialize(false);
        read.await("initialized");
        reader.retrieveCardData(read.cardData(), EnumSet.of(ECLCardEntryType.SWIPE));
        read.await("cardData:4761739001010010");
        SdkTestSupport.disconnect(reader);
    }

    @Test
    public void saleCancelledWhileTheTerminalWaitsForTheCardFails() throws Exception {
        File waiting = folder.newFile("terminal.properties");
        // The swipe profile is copied to a temporary file with card.entry=none appended, so the
        // terminal keeps waiting for a card. The leading newline keeps the new entry on its own
        // line even if the copy lacks a final newline.
        Files.write(waiting.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/terminals/us-swipe.properties")),
                StandardCharsets.UTF_8) + "\ncard.entry=none\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("rba.terminal.file", waiting.getPath());
        CountDownLatch prompted = new CountDownLatch(1);
        SdkTestSupport.Outcome ended = recorder(prompted);
        SdkTestSupport.CardSale sale = new SdkTestSupport.CardSale(processor, 1234, ended);
        // Waits only until the card prompt, so the cancel below reaches the processor while the
        // terminal is still waiting.
        SdkTestSupport.runUntil(prompted);
        // The same Outcome receives the cancel. The assertions expect transactionDidFail with
        // ECLTransactionCanceled rather than transactionDidCancel, and outcome left null.
        processor.cancelTransaction(sale.transaction, sale.tender, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.outcome);
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, ((ECLCommerceError) ended.errors.get(0)).getCode());
    }
}
