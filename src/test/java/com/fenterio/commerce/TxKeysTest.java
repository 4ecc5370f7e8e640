/*
 * Checks two things on an account opened with the simulated reader. First, a card sale whose
 * outcome reports no EMV key update must leave the account's update-keys listener silent. Second,
 * asking for the Canada MAC and PIN session keys must return both keys, each with data. open()
 * sets both system properties before SdkTestSupport.openAccount, so the account starts with them,
 * and tearDown stops the GatewayServer and clears them for the next test. cardSaleWith registers a
 * KeyEvents listener and runs the sale through TxRefundVoidPreAuthTest's run and approved helpers,
 * and ended() then pumps the main looper while it waits on that listener's latch.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.TxRefundVoidPreAuthTest.approved;
import static com.fenterio.commerce.TxRefundVoidPreAuthTest.run;
import static com.fenterio.commerce.TxRefundVoidPreAuthTest.usd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * No EMV key update after a card outcome that does not ask for one (the update that follows one that
 * asks is SaleSimulatedReaderTest's), and the account's session keys.
 */
@RunWith(RobolectricTestRunner.class)
public class TxKeysTest {
    /**
     * Set only by open(), so each test calls open() before cardSaleWith or retrieveSessionKeys
     * reads this field.
     */
    private ConvergeAccount account;

    @After
    public void tearDown() {
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
        System.clearProperty("fenterio.gateway.emvKeyUpdate");
    }

    private ConvergeAccount open() throws Exception {
        System.setProperty("fenterio.simulator", "true");
        // The first test expects, under this "N" setting, a card outcome whose isKeyUpdateNeeded
        // is false.
        System.setProperty("fenterio.gateway.emvKeyUpdate", "N");
        return account = SdkTestSupport.openAccount();
    }

    /** Records the key update the account runs after a card sale. */
    private static final class KeyEvents implements ECLUpdateKeysListener {
        /**
         * Holds each progress name in arrival order, plus "completed" or "failed" at the end, so
         * the assertion message shows whatever did arrive.
         */
        final List<String> events = new ArrayList<>();
        /**
         * A count of one, because either completion or failure ends a key update and releases the
         * wait in ended().
         */
        final CountDownLatch ended = new CountDownLatch(1);

        @Override public synchronized void updateKeysProgress(ECLTransactionProgress progress) { events.add(progress.name()); }
        @Override public synchronized void updateKeysCompleted() { events.add("completed"); ended.countDown(); }
        @Override public synchronized void updateKeysFailed(ECCError error) { events.add("failed"); ended.countDown(); }
    }

    /** Lets the main looper and the account's dispatcher run for up to about rounds / 10 seconds. */
    private static boolean ended(KeyEvents keys, int rounds) throws InterruptedException {
        // Each round advances the Robolectric main looper by 100 ms and then waits up to 100 ms of
        // real time. For example, 20 rounds give about 2 s of each, and the loop stops early once
        // the latch reaches zero.
        for (int i = 0; i < rounds && keys.ended.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            keys.ended.await(100, TimeUnit.MILLISECONDS);
        }
        // True only if updateKeysCompleted or updateKeysFailed was called within the rounds.
        return keys.ended.getCount() == 0;
    }

    private ECLCardTransactionOutcome cardSaleWith(KeyEvents keys) throws Exception {
        account.setUpdateKeysListener(keys);
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(1234));
        sale.setGratuity(null);
        ECLCardTenderInterface card = processor.createCardTender();
        card.cancelSignature();
        // approved asserts no errors, an APPROVED result and a non-null identifier before the cast
        // to the card outcome.
        return (ECLCardTransactionOutcome) approved(run(processor, sale, card));
    }

    @Test
    public void noKeyUpdateUnlessTheOutcomeAsks() throws Exception {
        open();
        KeyEvents keys = new KeyEvents();
        assertFalse(cardSaleWith(keys).isKeyUpdateNeeded());
        // Here a false result is what the test wants: 20 rounds, about 2 s, pass with no completed
        // or failed callback.
        assertFalse(ended(keys, 20));
        // Any progress event recorded without an end would also fail the test, and the message
        // lists it.
        assertTrue(keys.events.toString(), keys.events.isEmpty());
    }

    @Test
    public void sessionKeysComeFromTheGateway() throws Exception {
        open();
        // One slot takes either the key list or the ECCError, so the assertion below can tell
        // success from failure by its type.
        final Object[] reply = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        account.retrieveSessionKeys(EnumSet.of(ECLSessionKeyType.CANADA_MAC, ECLSessionKeyType.CANADA_PIN),
                new ECLAccountRetrieveSessionKeysListener() {
            @Override public void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface a, List<ECLSessionKey> keys) { reply[0] = keys; done.countDown(); }
            @Override public void accountRetrieveSessionKeysDidFail(ECLAccountInterface a, ECCError error) { reply[0] = error; done.countDown(); }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // On failure the slot holds the ECCError, and the message prints it.
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof List);
        List<ECLSessionKeyType> types = new ArrayList<>();
        for (Object key : (List<?>) reply[0]) {
            types.add(((ECLSessionKey) key).getSessionKeyType());
            assertNotNull(((ECLSessionKey) key).getSessionKey().getData());
        }
        assertEquals(2, types.size());
        // Every enum constant must appear in the reply. Together with the size of 2, this passes
        // only while ECLSessionKeyType has just the two requested types.
        assertTrue(types.toString(), types.containsAll(EnumSet.allOf(ECLSessionKeyType.class)));
    }
}
