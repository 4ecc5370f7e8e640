/*
 * Runs the README's payment example step by step against a GatewayServer on this machine and the
 * simulated card reader, then checks the search count, both receipt results and the reported
 * version. The steps are: a cash sale, a card sale that asks for a token, a sale by that token, a
 * linked refund, a void, a standalone cash refund, a pre-auth and its completion, a search by last
 * four digits, and e-mail and file receipts. Caller holds the waiting. It uses a latch for the
 * account listener, TxRefundVoidPreAuthTest's run and approved for transactions, and
 * TxSearchReceiptTest.receipt for receipts, so every transaction step asserts its own approval
 * before the next begins. Later steps depend on earlier outcomes: the token, and the identifiers
 * of the card sale, the token sale and the pre-auth.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import gateway.GatewayServer;

import nornelin.android.os.AndroidHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The README's "Payment SDK example", as written there. */
@RunWith(RobolectricTestRunner.class)
public class TxReadmeExampleTest {
    /**
     * Gives each run a fresh directory, which the FILE receipt output writes into.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The caller's side: credentials and settings for the account, and waiting for each listener's answer. */
    static final class Caller {
        final SdkTestSupport.AccountListener accountListener = new SdkTestSupport.AccountListener();

        void waitForAccount() throws InterruptedException {
            // Fails the test if the account listener's retrieved latch is not released within 20
            // s.
            assertTrue(accountListener.retrieved.await(20, TimeUnit.SECONDS));
        }

        ECLTransactionOutcome process(ECLTransactionProcessorInterface p, ECLTransactionInterface t, ECLTenderInterface tender)
                throws InterruptedException {
            // approved asserts no errors, an APPROVED result and an identifier, so a declined or
            // failed step stops the example at that point.
            return TxRefundVoidPreAuthTest.approved(TxRefundVoidPreAuthTest.run(p, t, tender));
        }

        List<ECLTransactionSearchResult> search(ECLHistorianInterface historian, ECLTransactionSearchCriteriaInterface criteria)
                throws InterruptedException {
            final Object[] reply = new Object[1];
            final CountDownLatch done = new CountDownLatch(1);
            historian.search(criteria, new ECLTransactionSearchListener() {
                @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, List<ECLTransactionSearchResult> r) { reply[0] = r; done.countDown(); }
                // On failure the latch is released but the slot stays null, so search returns null
                // and the later found.size() throws.
                @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { done.countDown(); }
            });
            assertTrue(done.await(20, TimeUnit.SECONDS));
            @SuppressWarnings("unchecked") List<ECLTransactionSearchResult> results = (List<ECLTransactionSearchResult>) reply[0];
            return results;
        }

        ECCError receipt(ECLReceiptProcessorInterface receipts, ECLReceiptInterface r, ECLReceiptOutputType type, Object to)
                throws InterruptedException {
            // Returns null when the output succeeded, otherwise the listener's error.
            return TxSearchReceiptTest.receipt(receipts, r, type, to);
        }
    }

    @After
    public void tearDown() {
        GatewayServer.stop();
        // Clears the simulator switch that the example set inline, so later test classes do not
        // inherit it.
        System.clearProperty("fenterio.simulator");
    }

    @Test
    public void example() throws Exception {
        // Taken before the example so it can be handed to the FILE receipt output as its target
        // directory.
        File receiptFolder = folder.getRoot();
        // --- README: Payment SDK example ---
        System.setProperty("fenterio.simulator", "true");   // the simulated card reader
        GatewayServer.start();                               // the gateway stand-in; sets fenterio.gateway.baseUrl
        ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication());
        Caller caller = new Caller();
        ECLAccountInterface account = ECLCommerce.createAccount(caller.accountListener, new ECLDispatcher(new AndroidHandler()));
        caller.waitForAccount();
        ECLTransactionProcessorInterface p = account.getTransactionProcessor();
        // An amount in cents: 1234 is $12.34, and every transaction below reuses it.
        ECLMoney total = new ECLMoney(ECLCurrencyCode.USD, 1234);

        ECLCurrencyTransactionInterface cash = p.createSaleTransactionWithSubtotal(total);
        cash.setGratuity(null);
        // The cash tender needs no reader; the returned outcome is not kept.
        caller.process(p, cash, p.createCashTender());

        ECLCurrencyTransactionInterface sale = p.createSaleTransactionWithSubtotal(total);
        sale.setGratuity(null);
        ECLCardTenderInterface card = p.createCardTender();          // read by the simulated reader
        // Asks for a token in the outcome, which paid.getToken() feeds to the token sale below.
        card.setGenerateToken(true);
        ECLCardTransactionOutcome paid = (ECLCardTransactionOutcome) caller.process(p, sale, card);

        ECLCurrencyTransactionInterface again = p.createSaleTransactionWithSubtotal(total);
        again.setGratuity(null);
        ECLCardTenderInterface token = p.createCardTender();
        // Limits entry to TOKEN, so this tender takes its card from the token and expiration date
        // set next rather than from the reader.
        token.setAllowedCardEntryTypes(EnumSet.of(ECLCardEntryType.TOKEN));
        token.setTokenizedCardNumber(paid.getToken());
        token.setTokenExpirationDate("1230");
        ECLTransactionOutcome tokenSale = caller.process(p, again, token);

        ECLCardTenderInterface credit = p.createCardTender();
        credit.setAllowedCardTypes(EnumSet.of(ECLCardType.CREDIT));
        // A linked refund of the card sale's full total, with the tender limited to credit cards.
        caller.process(p, p.createLinkedRefundTransactionWithTotal(total, paid.getIdentifier()), credit);
        // Voids the token sale by its identifier.
        caller.process(p, p.createVoidTransactionWithTotal(total, tokenSale.getIdentifier()), p.createCardTender());
        caller.process(p, p.createStandaloneRefundTransactionWithTotal(total), p.createCashTender());

        ECLCurrencyTransactionInterface auth = p.createPreAuthTransactionWithSubtotal(total);
        auth.setGratuity(null);
        ECLTransactionOutcome authorized = caller.process(p, auth, p.createCardTender());
        // Completes the pre-auth for the same total, by its identifier.
        caller.process(p, p.createPreAuthCompleteTransactionWithTotal(total, authorized.getIdentifier()), p.createCardTender());

        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        // Every card step above used the simulated card ending in 2221, and the final assertion
        // expects four results from this search.
        criteria.setLastFourDigitsOfCardNumber("2221");
        List<ECLTransactionSearchResult> found = caller.search(account.getHistorian(), criteria);

        ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
        // The receipt is built from the card sale's transaction, tender and outcome.
        ECLReceiptInterface receipt = receipts.createReceiptForCurrentTransaction(sale, card, paid, null);
        ECCError mailed = caller.receipt(receipts, receipt, ECLReceiptOutputType.EMAIL, "buyer@example.com");
        ECCError saved = caller.receipt(receipts, receipt, ECLReceiptOutputType.FILE, receiptFolder);
        String version = account.getEnvironmentInfo().getComponentVersions().get(0).getVersion();
        // --- end of the example ---

        assertEquals(4, found.size());   // the card sale, its refund, the token sale, the completed pre-auth
        // A null error means the e-mail output succeeded; the next assertion checks the same for
        // the file.
        assertNull(mailed);
        assertNull(saved);
        // Only the first listed component's version is read, and it must equal this literal.
        assertEquals("1.0-SNAPSHOT", version);
    }
}
