/*
 * Records each account, sale and key update callback from sales on the simulated reader as a
 * string in one list, then checks their order. openAccount adds an account listener that sets an
 * update keys listener once the account initializes; that listener counts keysUpdated down on
 * completion. sale runs one card sale with a listener that records its progress and completion.
 * Setting the gateway property emvKeyUpdate to Y makes the approved sale ask for a key update,
 * which the first test waits for; the second test runs two sales on one account.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import gateway.GatewayServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Card sales with the simulated reader through the SDK as the app calls it: the listeners in order,
 * the key update the gateway asks for, and a second sale on the same account. (Only the terminal's
 * provider reports uponSearchingDevice; see SaleTerminalTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SaleSimulatedReaderTest {
    /**
     * Synchronized because callbacks arrive on the SDK's threads as well as the test thread;
     * checks copy it before they filter.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Released by updateKeysCompleted; only the key update test waits on it.
     */
    private final CountDownLatch keysUpdated = new CountDownLatch(1);
    private ECLTransactionProcessorInterface processor;

    @Before
    public void setUp() {
        System.setProperty("fenterio.simulator", "true");
    }

    @After
    public void tearDown() {
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
        // Cleared so that the gateway's key update request does not carry into a later test.
        System.clearProperty("fenterio.gateway.emvKeyUpdate");
    }

    /** Opens the account as the app does: the key update listener is set once the account exists. */
    private void openAccount() throws Exception {
        processor = SdkTestSupport.openAccount(new SdkTestSupport.AccountListener() {
            @Override
            public void accountDidInitialize(ECLAccountInterface account) {
                events.add("accountDidInitialize");
                // Set inside accountDidInitialize, the first moment the account object is at hand,
                // so it is in place before any sale.
                account.setUpdateKeysListener(new ECLUpdateKeysListener() {
                    @Override public void updateKeysProgress(ECLTransactionProgress progress) { events.add("updateKeys:" + progress); }
                    @Override public void updateKeysCompleted() { keysUpdated.countDown(); }
                    @Override public void updateKeysFailed(ECCError error) { events.add("updateKeysFailed:" + error); }
                });
            }

            @Override
            public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation information) {
                events.add("accountInformation");
                // super is still called so AccountListener's own handling runs after the event is
                // recorded.
                super.accountInformationRetrievalDidSucceed(account, information);
            }
        }).getTransactionProcessor();
    }

    /** A card sale as the app makes it, run until it ends. */
    private ECLCardTransactionOutcome sale(long cents) throws Exception {
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome() {
            @Override
            public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
                events.add("uponSearchingDevice");
            }

            @Override
            public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
                events.add("progress:" + progress);
            }

            @Override
            public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
                events.add("transactionDidComplete");
                // super is called so Outcome's own handling still runs; sale reads the result back
                // through ended.outcome after done.
                super.transactionDidComplete(transaction, tender, outcome);
            }
        };
        new SdkTestSupport.CardSale(processor, cents, ended);
        SdkTestSupport.runUntil(ended.done);
        assertNull(ended.errors);
        return (ECLCardTransactionOutcome) ended.outcome;
    }

    @Test
    public void listenersHearTheSaleThenTheKeyUpdateTheGatewayAsksFor() throws Exception {
        System.setProperty("fenterio.gateway.emvKeyUpdate", "Y");
        openAccount();
        ECLCardTransactionOutcome outcome = sale(1234);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
        assertTrue(outcome.isKeyUpdateNeeded());
        // Waits for the key update that begins after the approved sale.
        SdkTestSupport.runUntil(keysUpdated);

        List<String> expected = java.util.Arrays.asList("accountDidInitialize", "accountInformation",
                "progress:STARTING", "progress:CARD_SWIPED", "progress:TRANSACTION_COMPLETED", "transactionDidComplete",
                "updateKeys:DEVICE_KEYS_UPDATE_COMPLETED");
        List<String> seen = new ArrayList<>(events);
        // retainAll keeps only the expected strings, in the order they were recorded, so extra
        // events do not break the comparison but a different order does.
        seen.retainAll(expected);
        assertEquals(expected, seen);
        // the update starts on the SDK's own thread as the outcome goes to the app's
        int started = events.indexOf("updateKeys:DEVICE_KEYS_UPDATE_STARTED");
        // STARTED must fall between CARD_SWIPED and COMPLETED; if it is missing, indexOf gives −1,
        // which fails the first comparison.
        assertTrue(events.toString(), started > events.indexOf("progress:CARD_SWIPED") && started < events.indexOf("updateKeys:DEVICE_KEYS_UPDATE_COMPLETED"));
    }

    @Test
    public void secondSaleOnTheSameAccountUsesTheReaderAgain() throws Exception {
        openAccount();
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, sale(1234).getAuthorizationResult());
        // 60000 is over the 50000 limit, so the second sale on the same reader is partly approved;
        // without the emvKeyUpdate property no key update is asked for.
        ECLCardTransactionOutcome second = sale(60000);
        assertEquals(ECLTransactionAuthorizationResult.PARTIALLY_APPROVED, second.getAuthorizationResult());
        assertEquals(50000, second.getAmountAuthorized().getAmount());
        assertFalse(second.isKeyUpdateNeeded());
    }
}
