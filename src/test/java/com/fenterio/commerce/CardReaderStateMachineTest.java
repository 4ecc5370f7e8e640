/*
 * Tests the card reader state machine end to end on the simulated reader. Every listener appends a
 * fixed string to the shared events list. awaitEvent moves Robolectric's clock forward in 100 ms
 * ticks until the wanted string appears, and assertEvents checks the order of the events, leaving
 * out progress. The tests cover connect, update, reset, reboot and disconnect; operations refused
 * while no reader is connected; a swipe sale and a cancelled sale; one standalone operation at a
 * time; and MAC and key operations. Each test ends with a swipe read outside a transaction, to
 * show the reader is free again.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The card reader state machine, driven through the simulated reader as the SDK joins it: the
 * simulator build of the factories, its card reader provider, and a DeviceManager2 as an account
 * holds one.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderStateMachineTest {

    /**
     * Synchronized because the listeners add from the dispatcher threads while the test thread
     * reads; assertEvents also locks it while it iterates.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private ECLCardReaderInterface reader;
    /**
     * Volatile because TransactionRecorder sets it in its started callback, while the test thread
     * reads it for cancelTransaction and for the outcome.
     */
    private volatile ECLCardReaderTransactionInterface transaction;

    @Before
    public void selectSimulatedReader() {
        // The property must be set before initialize so that the simulator factories are built;
        // assertNull requires initialize to report no error.
        System.setProperty("fenterio.simulator", "true");
        assertNull(ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication()));
        DeviceManager2<ECLCardReaderInterface> cardReaders = new DeviceManager2<ECLCardReaderInterface>(
                ECLCommerce.commerceFactories.getDispatcher(), ECLCommerce.commerceFactories.getDispatcher());
        for (DeviceProvider<ECLCardReaderInterface> provider : ECLCommerce.commerceFactories.getConvergeCardReaders()) {
            cardReaders.addProvider(provider);
        }
        DeviceEvents search = new DeviceEvents();
        // Searches across all connection types and expects exactly one reader, the simulated one.
        reader = search.findAndSelect(cardReaders, ECLDeviceConnectionType.enumSetForAll(), null);
        assertEquals(1, search.found.size());
        // Attached here, so every test records the lifecycle events from the start.
        reader.addConnectionListener(new Recorder());
    }

    @Test
    public void lifecycleConnectUpdateResetRebootDisconnect() {
        reader.connectAndInitialize(false);
        awaitEvent("initialized");
        assertTrue(reader.isConnectedAndInitialized());

        reader.update(true);
        awaitEvent("updateSucceeded");
        assertTrue(reader.isConnectedAndInitialized());

        // Reset runs the reader's reset: the reader stays connected and initialized.
        reader.reset();
        awaitEvent("didReset");
        // assertEvents checks order only, so other events may come between willReset and didReset.
        assertEvents("willReset", "didReset");
        assertFalse(events.contains("disconnected"));
        assertTrue(reader.isConnectedAndInitialized());

        // Reboot drops the connection; the reader has to be connected again.
        events.clear();
        // The list was cleared just before, so awaiting "disconnected" waits for this reboot's own
        // event.
        reader.reboot();
        awaitEvent("disconnected");
        assertEvents("willReboot", "disconnected");
        assertFalse(reader.isConnectedAndInitialized());

        // Without this clear, awaitEvent("initialized") below would return at once on the event
        // from the first connect.
        events.clear();
        reader.connectAndInitialize(false);
        awaitEvent("initialized");
        reader.disconnect();
        awaitEvent("disconnected");
        assertFalse(events.contains("connectionError"));
        assertFalse(reader.isConnectedAndInitialized());
    }

    @Test
    public void operationsNeedAConnectedReader() {
        // The reader was only selected in setup and never connected, so each operation ends in its
        // error callback.
        reader.reset();
        awaitEvent("resetError");
        reader.reboot();
        awaitEvent("rebootError");
        reader.update(false);
        awaitEvent("updateError");
        assertFalse(events.contains("willReset") || events.contains("willReboot"));

        reader.startTransaction(new TransactionRecorder(),
                new ECLCardReaderTransactionDetails(ECLTransactionType.SALE, null));
        awaitEvent("transactionError:ECLCardReaderNotConnected");
        assertFalse(events.contains("transactionStarted"));
    }

    @Test
    public void swipeSaleReturnsToIdleAfterItsOutcome() {
        reader.connectAndInitialize(false);
        awaitEvent("initialized");
        ECLMoney amount = new ECLMoney(ECLCurrencyCode.USD, 1000L);
        reader.startTransaction(new TransactionRecorder(), new ECLCardReaderTransactionDetails(ECLTransactionType.SALE, amount));
        // The simulator swipes its card on its own, and the listener records the masked PAN.
        awaitEvent("swipeData:4159280000002221");
        // The reader is taken by the transaction until its outcome is handled.
        readCard("cardDataError:ECLTransactionInProgress");

        // The outcome is given back on the transaction captured at its start: an approved swipe of
        // a credit card for the same amount.
        reader.receivedMagStripeOutcomeForTransaction(transaction, new ECLCardTransactionOutcome(
                ECLTransactionAuthorizationResult.APPROVED, ECLTransactionState.UNCOMMITTED, new ECLResponseCode("AA"),
                "123456", "txn-1", "4159280000002221", ECLCardTenderScheme.VISA, new Date(), null, false, false, null,
                ECLCardEntryType.SWIPE, ECLCardType.CREDIT, ECLAccountType.UNKNOWN, null, amount, amount, null));
        awaitEvent("transactionCompleted");
        // The simulator offers signing on the reader, so the approved credit sale brings a signature.
        assertEvents("transactionStarted", "swipeData:4159280000002221", "signatureProvided", "transactionCompleted");
        // After the outcome the reader is free again, and a standalone read returns the
        // simulator's other card.
        readCard("cardData:4005550000000001");
    }

    @Test
    public void cancelledSaleEndsWithAnErrorAndFreesTheReader() {
        reader.connectAndInitialize(false);
        awaitEvent("initialized");
        reader.startTransaction(new TransactionRecorder(),
                new ECLCardReaderTransactionDetails(ECLTransactionType.SALE, new ECLMoney(ECLCurrencyCode.USD, 1000L)));
        awaitEvent("transactionStarted");
        // Uses the transaction that TransactionRecorder stored when the sale started.
        reader.cancelTransaction(transaction);
        awaitEvent("transactionError:ECLTransactionCanceled");
        readCard("cardData:4005550000000001");
        // The card the cancelled sale would have read (11.5 s after its start) never arrives.
        for (int i = 0; i < 120; i++) {
            // 120 ticks of 100 ms move the clock 12 s, past the point where the cancelled sale's
            // swipe would have come.
            tick();
        }
        readCard("cardData:4005550000000001");
        // Prints the events as the failure message if the cancelled sale's swipe showed up anyway.
        assertFalse(events.toString(), events.contains("swipeData:4159280000002221"));
    }

    @Test
    public void standaloneOperationsRunOneAtATime() {
        reader.connectAndInitialize(false);
        awaitEvent("initialized");
        // Only starts the read; its result is awaited further down, after the refused confirmation
        // and the form.
        reader.retrieveCardData(new CardDataRecorder(), EnumSet.of(ECLCardEntryType.SWIPE));
        // While the card is read, another reader operation is refused; a form can still be shown.
        reader.confirmAmount(new ECLCardReaderConfirmAmountListener() {
            @Override public void cardReaderProvidedAmountConfirmationResult(ECLCardReaderInterface r, ECLCardReaderAmountConfirmationResult c) { events.add("amountConfirmed"); }
            @Override public void cardReaderConfirmAmountError(ECLCardReaderInterface r, ECCError e) { events.add("amountError:" + DeviceEvents.code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        }, new ECLMoney(ECLCurrencyCode.USD, 500L), ECLTransactionType.SALE);
        awaitEvent("amountError:ECLCardReaderOperationInProgress");
        reader.showForm(new FormRecorder(), ECLCardReaderInterface.Form.PROCESSING);
        awaitEvent("formShown:PROCESSING");
        // The read started at 1026 completes after the refusal and the form.
        awaitEvent("cardData:4005550000000001");

        readCard("cardData:4005550000000001");
    }

    @Test
    public void keyAndMacOperations() {
        reader.connectAndInitialize(false);
        awaitEvent("initialized");
        reader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false,
                new ECLCardReaderCalculateMacValueListener() {
            @Override public void cardReaderCalculatedMacValue(ECLCardReaderInterface r, ECLMacValueData m) { events.add("mac:" + m.getMacValue().getData()); }
            @Override public void cardReaderCalculateMacValueError(ECLCardReaderInterface r, ECCError e) { events.add("macError:" + DeviceEvents.code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        });
        // The simulator answers with this fixed MAC value.
        awaitEvent("mac:ASDF1234");
        // A MAC equal to the one the simulator calculates validates as true, and any other value,
        // such as "0000", as false.
        validateMac("ASDF1234", "macValid:true");
        validateMac("0000", "macValid:false");

        reader.loadSessionKeys(Collections.singletonList(new ECLSessionKey(
                com.fenterio.commerce.datatype.ECLSessionKeyType.CANADA_MAC, new ECCSensitiveData("11223344"))),
                new ECLCardReaderLoadSessionKeysListener() {
            @Override public void cardReaderLoadedSessionKeys(ECLCardReaderInterface r) { events.add("keysLoaded"); }
            @Override public void cardReaderLoadSessionKeysError(ECLCardReaderInterface r, ECCError e) { events.add("keysError:" + DeviceEvents.code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        });
        awaitEvent("keysLoaded");

        reader.updateKeys(new ECLCardReaderUpdateKeysListener() {
            @Override public void cardReaderUpdatedKeys(ECLCardReaderInterface r, ECLCardReaderKeysResult k) { events.add("keysUpdated:" + k.getUpdatedDate()); }
            @Override public void cardReaderUpdateKeysError(ECLCardReaderInterface r, ECCError e) { events.add("updateKeysError:" + DeviceEvents.code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        }, Collections.<ECLPublicKeyData>emptyList(), "20240101");
        // The simulated reader reports today's date as the date of the keys loaded.
        awaitEvent("keysUpdated:" + java.time.LocalDate.now());
        readCard("cardData:4005550000000001");
    }

    private void validateMac(String mac, String expected) {
        reader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false, new ECCSensitiveData(mac),
                new ECLCardReaderValidateMacValueListener() {
            @Override public void cardReaderValidatedMacValue(ECLCardReaderInterface r, boolean valid) { events.add("macValid:" + valid); }
            @Override public void cardReaderValidateMacValueError(ECLCardReaderInterface r, ECCError e) { events.add("macError:" + DeviceEvents.code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        });
        awaitEvent(expected);
    }

    /**
     * Reads a swiped card outside a transaction and waits for the given result.
     */
    private void readCard(String expected) {
        // Clears both cardData and cardDataError entries, since both start with "cardData", so the
        // wait below sees only this read's result.
        events.removeIf(event -> event.startsWith("cardData"));
        reader.retrieveCardData(new CardDataRecorder(), EnumSet.of(ECLCardEntryType.SWIPE));
        awaitEvent(expected);
    }

    /**
     * Progress events are left out. Each expected event is then looked for only after the match
     * before it. For example, with seen [a, x, b] and expected a, b: a is found at 0, so from
     * becomes 1; b is at index 1 of [x, b], so from becomes 3. Gaps are allowed, but an event
     * expected twice needs two occurrences.
     */
    private void assertEvents(String... expected) {
        List<String> seen = new ArrayList<String>();
        synchronized (events) {
            for (String event : events) {
                if (!event.startsWith("progress")) {
                    seen.add(event);
                }
            }
        }
        int from = 0;
        for (String event : expected) {
            int at = seen.subList(from, seen.size()).indexOf(event);
            assertTrue(event + " in order in " + seen, at >= 0);
            from += at + 1;
        }
    }

    /**
     * The simulator's work is timed on the Android clock, which Robolectric moves on only when
     * told to.
     */
    private void awaitEvent(String event) {
        // At most 400 ticks, or 40 s on the simulated clock, before the test fails and lists every
        // event seen.
        for (int i = 0; i < 400; i++) {
            if (events.contains(event)) {
                return;
            }
            tick();
        }
        fail("no " + event + " in " + events);
    }

    private static void tick() {
        // Only the Robolectric clock moves; the real sleep below lets the other threads catch up.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        try {
            // Gives the dispatcher threads time to run what is due; the simulator also sleeps for
            // real (5 s while a signature is drawn).
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Maps each reader lifecycle callback to a fixed string; progress is recorded too, and
     * assertEvents leaves it out.
     */
    private class Recorder implements ECLCardReaderListener {
        @Override public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface r) { events.add("connected"); }
        @Override public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface r, ECCError e) { events.add("connectionError"); }
        @Override public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface r) { events.add("willUpdate"); }
        @Override public void cardReaderUpdateSucceeded(ECLCardReaderInterface r) { events.add("updateSucceeded"); }
        @Override public void cardReaderUpdateError(ECLCardReaderInterface r, ECCError e) { events.add("updateError"); }
        @Override public void cardReaderInitialized(ECLCardReaderInterface r) { events.add("initialized"); }
        @Override public void cardReaderWillReboot(ECLCardReaderInterface r) { events.add("willReboot"); }
        @Override public void cardReaderShouldManuallyReboot(ECLCardReaderInterface r) { events.add("shouldManuallyReboot"); }
        @Override public void cardReaderRebootError(ECLCardReaderInterface r, ECCError e) { events.add("rebootError"); }
        @Override public void cardReaderWillReset(ECLCardReaderInterface r) { events.add("willReset"); }
        @Override public void cardReaderDidReset(ECLCardReaderInterface r) { events.add("didReset"); }
        @Override public void cardReaderResetError(ECLCardReaderInterface r, ECCError e) { events.add("resetError"); }
        @Override public void cardReaderDisconnected(ECLCardReaderInterface r, boolean expected) { events.add("disconnected"); }
        @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { events.add("progress:" + p); }
    }

    private class TransactionRecorder implements ECLCardReaderTransactionListener {
        @Override public void cardReaderProvidedSwipeData(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLMagStripeCardData d) { events.add("swipeData:" + d.getMaskedPan()); }
        @Override public void cardReaderProvidedEmvData(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLEmvCardData d) { events.add("emvData"); }
        @Override public void cardReaderSignatureRequired(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o, ECLSignatureRequestReason reason) { events.add("signatureRequired"); }
        @Override public void cardReaderSignatureProvided(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o, ECLSignatureData s) { events.add("signatureProvided"); }
        @Override public void cardReaderGratuityAmountProvided(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o, com.fenterio.commerce.datatype.ECLMoney m) { events.add("gratuity"); }
        @Override public void cardReaderTransactionError(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECCError e) { events.add("transactionError:" + DeviceEvents.code(e)); }
        @Override public void cardReaderLanguageChanged(ECLCardReaderInterface r, com.fenterio.commerce.datatype.ECLLanguageInformation l) { }
        @Override public void cardReaderTransactionCompleted(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o) { events.add("transactionCompleted"); }
        @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { events.add("progress:" + p); }
        @Override public void cardReaderTransactionStarted(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t) {
            // The transaction is stored before the event is added, so once awaitEvent sees
            // "transactionStarted" the field is already set.
            transaction = t;
            events.add("transactionStarted");
        }
        /**
         * Application selection and session key requests are ignored; the swipe sales in these
         * tests do not wait on them.
         */
        @Override public void cardReaderNeedsApplicationSelection(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, List<com.fenterio.commerce.datatype.ECLEmvApplication> a) { }
        @Override public void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, EnumSet<com.fenterio.commerce.datatype.ECLSessionKeyType> k) { }
    }

    private class CardDataRecorder implements ECLCardReaderRetrieveCardDataListener {
        /**
         * The cast expects the simulator's swipe data to be an ECLMagStripeCardData, which has the
         * masked PAN.
         */
        @Override public void cardReaderProvidedSwipeData(ECLCardReaderInterface r, ECLMagStripeOnlyData d) { events.add("cardData:" + ((ECLMagStripeCardData) d).getMaskedPan()); }
        @Override public void cardReaderProvidedEmvData(ECLCardReaderInterface r, ECLEmvCardData d) { events.add("cardData:emv"); }
        @Override public void cardReaderRetrieveCardDataError(ECLCardReaderInterface r, ECCError e) { events.add("cardDataError:" + DeviceEvents.code(e)); }
        @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
    }

    private class FormRecorder implements ECLCardReaderShowFormListener {
        @Override public void cardReaderFormShown(ECLCardReaderInterface r, ECLCardReaderInterface.Form f) { events.add("formShown:" + f); }
        @Override public void cardReaderShowFormError(ECLCardReaderInterface r, ECLCardReaderInterface.Form f, ECCError e) { events.add("formError:" + DeviceEvents.code(e)); }
        @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
    }
}
