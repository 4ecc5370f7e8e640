package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A swipe sale on the mobile card reader, played by the reader SDK stand-in from
 * stubs/readers/swipe.properties, through the SDK's own card reader providers.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderRuaSaleTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile ECLCardReaderTransactionInterface transaction;

    @Test
    public void connectUpdatingTheReaderThenSwipeSale() {
        System.setProperty("fenterio.simulator", "false");
        System.setProperty("rua.reader.file", "stubs/readers/swipe.properties");
        assertNull(ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication()));
        DeviceManager2<ECLCardReaderInterface> cardReaders = new DeviceManager2<ECLCardReaderInterface>(
                ECLCommerce.commerceFactories.getDispatcher(), ECLCommerce.commerceFactories.getDispatcher());
        for (DeviceProvider<ECLCardReaderInterface> provider : ECLCommerce.commerceFactories.getConvergeCardReaders()) {
            cardReaders.addProvider(provider);
        }
        final List<ECLDeviceSearchResult> found = Collections.synchronizedList(new ArrayList<ECLDeviceSearchResult>());
        assertNull(cardReaders.findDevices(new ECLDevicesSearchingListener() {
            @Override public void uponSearchingDevice(ECLConnectionMethod method) { }
            @Override public void devicesSearchFound(String name, ECLDeviceConnectionType type) { }
            @Override public void devicesSearchDone(List<ECLDeviceSearchResult> devices) {
                found.addAll(devices);
                events.add("searchDone");
            }
        }, ECLDeviceConnectionType.enumSetForAll(), 10));
        awaitEvent("searchDone");
        assertEquals(1, found.size());
        ECLCardReaderInterface reader = cardReaders.setDeviceToUse(found.get(0).getName(), found.get(0).getConnectionTypes());
        reader.addConnectionListener(new ConnectionRecorder());

        // The stand-in reader lacks the SDK's configuration, so connecting updates it first.
        reader.connectAndInitialize(true);
        awaitEvent("initialized");
        assertTrue(events.indexOf("updateSucceeded") >= 0 && events.indexOf("updateSucceeded") < events.indexOf("initialized"));

        ECLMoney amount = new ECLMoney(ECLCurrencyCode.USD, 1000L);
        reader.startTransaction(new TransactionRecorder(), new ECLCardReaderTransactionDetails(ECLTransactionType.SALE, amount));
        awaitEvent("swipeData:4761739001010010");
        reader.receivedMagStripeOutcomeForTransaction(transaction, new ECLCardTransactionOutcome(
                ECLTransactionAuthorizationResult.APPROVED, ECLTransactionState.UNCOMMITTED, new ECLResponseCode("AA"),
                "123456", "txn-1", "476173******0010", ECLCardTenderScheme.VISA, new Date(), null, false, false, null,
                ECLCardEntryType.SWIPE, ECLCardType.CREDIT, ECLAccountType.UNKNOWN, null, amount, amount, null));
        awaitEvent("transactionCompleted");
        assertTrue(events.toString(), !events.contains("transactionError"));
    }

    private void awaitEvent(String event) {
        for (int i = 0; i < 600; i++) {
            if (events.contains(event)) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("no " + event + " in " + events);
    }

    private class ConnectionRecorder implements ECLCardReaderListener {
        @Override public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface r) { events.add("connected"); }
        @Override public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface r, ECCError e) { events.add("connectionError"); }
        @Override public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface r) { events.add("willUpdate"); }
        @Override public void cardReaderUpdateSucceeded(ECLCardReaderInterface r) { events.add("updateSucceeded"); }
        @Override public void cardReaderUpdateError(ECLCardReaderInterface r, ECCError e) { events.add("updateError"); }
        @Override public void cardReaderInitialized(ECLCardReaderInterface r) { events.add("initialized"); }
        @Override public void cardReaderWillReboot(ECLCardReaderInterface r) { }
        @Override public void cardReaderShouldManuallyReboot(ECLCardReaderInterface r) { }
        @Override public void cardReaderRebootError(ECLCardReaderInterface r, ECCError e) { }
        @Override public void cardReaderWillReset(ECLCardReaderInterface r) { }
        @Override public void cardReaderDidReset(ECLCardReaderInterface r) { }
        @Override public void cardReaderResetError(ECLCardReaderInterface r, ECCError e) { }
        @Override public void cardReaderDisconnected(ECLCardReaderInterface r, boolean expected) { events.add("disconnected"); }
        @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
    }

    private class TransactionRecorder implements ECLCardReaderTransactionListener {
        @Override public void cardReaderProvidedSwipeData(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLMagStripeCardData d) { events.add("swipeData:" + d.getMaskedPan()); }
        @Override public void cardReaderProvidedEmvData(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLEmvCardData d) { events.add("emvData"); }
        @Override public void cardReaderSignatureRequired(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o, ECLSignatureRequestReason reason) { }
        @Override public void cardReaderSignatureProvided(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o, ECLSignatureData s) { }
        @Override public void cardReaderGratuityAmountProvided(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o, ECLMoney m) { }
        @Override public void cardReaderTransactionError(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECCError e) { events.add("transactionError"); }
        @Override public void cardReaderLanguageChanged(ECLCardReaderInterface r, ECLLanguageInformation l) { }
        @Override public void cardReaderTransactionCompleted(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, ECLTransactionOutcome o) { events.add("transactionCompleted"); }
        @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        @Override public void cardReaderTransactionStarted(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t) {
            transaction = t;
            events.add("transactionStarted");
        }
        @Override public void cardReaderNeedsApplicationSelection(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, List<ECLEmvApplication> a) { }
        @Override public void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface r, ECLCardReaderTransactionInterface t, EnumSet<ECLSessionKeyType> k) { }
    }
}
