package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import gateway.GatewayServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Cancelling a card sale while the simulated reader waits for the card, through the SDK's
 * transaction processor.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderCancelSaleTest {

    @After
    public void tearDown() {
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
    }

    @Test
    public void saleCancelledWhileWaitingForTheCardFails() throws Exception {
        System.setProperty("fenterio.simulator", "true");
        ECLTransactionProcessorInterface processor = SdkTestSupport.openAccount().getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1234));
        sale.setGratuity(null);
        ECLCardTenderInterface card = processor.createCardTender();
        final CountDownLatch prompted = new CountDownLatch(1);
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome() {
            @Override
            public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
                if (progress == ECLTransactionProgress.CARD_ENTRY_PROMPTED) {
                    prompted.countDown();
                }
            }
        };
        processor.processTransaction(sale, card, ended);
        runUntil(prompted);

        processor.cancelTransaction(sale, card, ended);
        runUntil(ended.done);
        assertNull(ended.outcome);
        assertEquals(1, ended.errors.size());
        assertEquals(ECLCommerceError.Codes.ECLTransactionCanceled, ((ECLCommerceError) ended.errors.get(0)).getCode());
    }

    /** Part of a sale runs on the main looper, and the simulated reader waits by its clock. */
    private static void runUntil(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 300 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }
}
