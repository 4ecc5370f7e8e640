/*
 * Exercises a token sale, standalone refunds, a linked debit refund, pre-auth completion and
 * deletion, and refund limits checked against search results. The account comes from
 * SdkTestSupport.AccountCase, which this class points at the simulated reader. It also provides
 * static helpers that the other test classes import. usd turns cents into a USD amount. run starts
 * a transaction and pumps the Robolectric main looper until the outcome listener's latch is
 * released. approved and failure assert which way the transaction ended. The private helpers build
 * card tenders and sales without a gratuity. tokenTender first runs a 500-cent token-generating
 * sale, so every test that calls it also makes that extra sale. find looks up one transaction
 * through the historian by its identifier.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import gateway.GatewayServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

/** Token sale, refunds, void and pre-authorizations through the transaction processor and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TxRefundVoidPreAuthTest extends SdkTestSupport.AccountCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Override
    boolean simulator() {
        // True so that the card tenders in these tests are read by the simulated reader.
        return true;
    }

    static ECLMoney usd(long cents) {
        // For example, usd(2500) is $25.00, and usd(1) is one cent.
        return new ECLMoney(ECLCurrencyCode.USD, cents);
    }

    /** Runs a transaction to its end; the simulated reader waits by the main looper's clock. */
    static SdkTestSupport.Outcome run(ECLTransactionProcessorInterface processor, ECLTransactionInterface transaction,
                                      ECLTenderInterface tender) throws InterruptedException {
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome();
        processor.processTransaction(transaction, tender, ended);
        // At most 3000 rounds, each advancing the main looper by 100 ms and waiting up to 10 ms of
        // real time. That is about 300 s of looper time and 30 s of real waiting, and the loop
        // ends as soon as the latch is released.
        for (int i = 0; i < 3000 && ended.done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ended.done.await(10, TimeUnit.MILLISECONDS);
        }
        // The holder's own await runs whether or not the loop saw the latch released.
        return ended.await();
    }

    static ECLTransactionOutcome approved(SdkTestSupport.Outcome ended) {
        // Any recorded errors fail the test, and the message prints them.
        assertNull(String.valueOf(ended.errors), ended.errors);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, ended.outcome.getAuthorizationResult());
        assertNotNull(ended.outcome.getIdentifier());
        return ended.outcome;
    }

    static ECLCommerceError.Codes failure(SdkTestSupport.Outcome ended) {
        // A failed transaction must carry no outcome. Its first error is cast to ECLCommerceError,
        // and the code is returned for comparison.
        assertNull(ended.outcome);
        return ((ECLCommerceError) ended.errors.get(0)).getCode();
    }

    /** A card read by the simulated reader, no gratuity or signature asked. */
    private ECLCardTenderInterface readCard() {
        ECLCardTenderInterface card = processor.createCardTender();
        // Declines the signature step, so the sale can run to its end without input.
        card.cancelSignature();
        return card;
    }

    private ECLCurrencyTransactionInterface sale(long cents) {
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(cents));
        sale.setGratuity(null);
        return sale;
    }

    /** A sale with a card the gateway issued a token for, as a later token sale uses it. */
    private ECLCardTenderInterface tokenTender() throws Exception {
        ECLCardTenderInterface card = readCard();
        card.setGenerateToken(true);
        // The 500-cent sale exists only to get a gateway token, and a missing token fails the test
        // here.
        String token = ((ECLCardTransactionOutcome) approved(run(processor, sale(500), card))).getToken();
        assertNotNull(token);
        // A second tender that takes the card only from the token, for use in later sales.
        ECLCardTenderInterface tokenCard = processor.createCardTender();
        tokenCard.setAllowedCardEntryTypes(EnumSet.of(ECLCardEntryType.TOKEN));
        tokenCard.setTokenizedCardNumber(token);
        tokenCard.setTokenExpirationDate("1230");
        return tokenCard;
    }

    @Test
    public void tokenSaleIsApproved() throws Exception {
        // The token tender comes from tokenTender, so the 500-cent sale has already run before
        // this 2500-cent one.
        ECLCardTransactionOutcome outcome = (ECLCardTransactionOutcome) approved(run(processor, sale(2500), tokenTender()));
        assertEquals(2500, outcome.getAmountAuthorized().getAmount());
        // The token sale reports the same masked card as the simulated reader's card.
        assertEquals("415928******2221", outcome.getMaskPan());
    }

    @Test
    public void standaloneRefundsByCardAndCash() throws Exception {
        // A standalone refund needs no earlier sale. The first is read from a card, the second is
        // paid in cash.
        approved(run(processor, processor.createStandaloneRefundTransactionWithTotal(usd(700)), readCard()));
        approved(run(processor, processor.createStandaloneRefundTransactionWithTotal(usd(800)), processor.createCashTender()));
    }

    @Test
    public void linkedDebitRefundReadsTheCardAgain() throws Exception {
        // Writes a card file describing a debit swipe with a reader PIN, which the simulated
        // reader reads in place of its default card.
        File card = folder.newFile("debit.json");
        Files.write(card.toPath(), ("{\"cardType\":\"DEBIT\",\"source\":\"SWIPE\",\"maskedPan\":\"4159280000002221\","
                + "\"expirationDate\":\"2812\",\"ksn\":\"FFFF445566001840000D\",\"encryptedTrack2Data\":\"B754\","
                + "\"cardReaderPin\":{\"encryptionMethod\":\"DUKPT_3DES\",\"ksn\":\"FFFF445566001840000D\",\"pin\":\"1234\"}}")
                .getBytes(StandardCharsets.UTF_8));
        SimulatedCardReader.setMagCardFile(card.getPath());
        try {
            String id = approved(run(processor, sale(2000), readCard())).getIdentifier();
            // The refund uses readCard, not a credit-only tender, so the debit card is read again
            // and the outcome reports DEBIT.
            ECLTransactionOutcome refund = approved(run(processor, processor.createLinkedRefundTransactionWithTotal(usd(2000), id), readCard()));
            assertEquals(ECLCardType.DEBIT, ((ECLCardTransactionOutcome) refund).getCardType());
        } finally {
            // Reset in finally, so later tests read the default card even when an assertion fails.
            SimulatedCardReader.setMagCardFile(null);
        }
    }

    @Test
    public void preAuthCompletedAndDeleted() throws Exception {
        ECLCurrencyTransactionInterface auth = processor.createPreAuthTransactionWithSubtotal(usd(4000));
        auth.setGratuity(null);
        String id = approved(run(processor, auth, readCard())).getIdentifier();
        // Completes the pre-auth for less than was authorized: 3500 of 4000 cents.
        approved(run(processor, processor.createPreAuthCompleteTransactionWithTotal(usd(3500), id), processor.createCardTender()));

        ECLCurrencyTransactionInterface auth2 = processor.createPreAuthTransactionWithSubtotal(usd(2000));
        auth2.setGratuity(null);
        String id2 = approved(run(processor, auth2, readCard())).getIdentifier();
        // The second pre-auth is deleted for its full 2000 cents, by its identifier.
        approved(run(processor, processor.createPreAuthDeleteTransactionWithTotal(usd(2000), id2), processor.createCardTender()));
    }

    private ECLTransactionSearchResult find(String id) throws Exception {
        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        criteria.setTransactionIdentifier(id, null);
        final Object[] reply = new Object[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        account.getHistorian().search(criteria, new ECLTransactionSearchListener() {
            // Only the first result is kept, since the search is by one identifier.
            @Override public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface c, java.util.List<ECLTransactionSearchResult> r) { reply[0] = r.get(0); done.countDown(); }
            @Override public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface c, ECCError error) { done.countDown(); }
        });
        // The await's result is ignored, so a failed or timed-out search returns null from find.
        done.await(20, TimeUnit.SECONDS);
        return (ECLTransactionSearchResult) reply[0];
    }

    private SdkTestSupport.Outcome creditRefund(long cents, String id) throws Exception {
        ECLCardTenderInterface credit = processor.createCardTender();
        // A credit-only tender, which per the test's comment needs no reader for a linked refund.
        credit.setAllowedCardTypes(EnumSet.of(ECLCardType.CREDIT));
        return run(processor, processor.createLinkedRefundTransactionWithTotal(usd(cents), id), credit);
    }

    /** Linked credit refunds (no reader) and a void, within what the search finds refundable. */
    @Test
    public void linkedRefundsStayWithinWhatIsLeftOfASettledSale() throws Exception {
        ECLCardTenderInterface token = tokenTender();
        String id = approved(run(processor, sale(3000), token)).getIdentifier();
        // Worked limits: the sale is 3000 cents and this refund is 1000, so the search reports
        // 1000 refunded and 2000 refundable.
        approved(creditRefund(1000, id));
        ECLTransactionSearchResult found = find(id);
        assertEquals(1000, found.getAmountRefunded().getAmount());
        assertEquals(2000, found.getAmountRefundable().getAmount());
        // 2500 is more than the 2000 left, so the refund fails with RefundExceedsAmountAllowed.
        assertEquals(ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed, failure(creditRefund(2500, id)));
        // Refunding exactly the 2000 left is approved, which leaves 0.
        approved(creditRefund(2000, id));
        // With nothing left, even 1 cent exceeds the allowed amount.
        assertEquals(ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed, failure(creditRefund(1, id)));

        // The same token tender is reused for a second sale, which is then voided.
        String voided = approved(run(processor, sale(1500), token)).getIdentifier();
        approved(run(processor, processor.createVoidTransactionWithTotal(usd(1500), voided), processor.createCardTender()));
        // Once voided, the search reports the sale as not refundable, and a linked refund fails
        // with NotRefundable.
        assertFalse(find(voided).isRefundable());
        assertEquals(ECLCommerceError.Codes.ECLTransactionNotRefundable, failure(creditRefund(100, voided)));
    }

    @Test
    public void anOpenSaleIsVoidableButNotRefundable() throws Exception {
        // Turns off automatic settlement so the sale stays open. The server is stopped and started
        // so that it runs with the property set.
        System.setProperty("fenterio.gateway.autoSettle", "N");
        try {
            GatewayServer.stop();
            GatewayServer.start();
            String id = approved(run(processor, sale(1200), tokenTender())).getIdentifier();
            ECLTransactionSearchResult found = find(id);
            assertFalse(found.isSettled());
            assertTrue(found.isVoidable());
            // An open sale can be voided but not refunded, and a refund attempt fails with
            // NotRefundable.
            assertFalse(found.isRefundable());
            assertEquals(ECLCommerceError.Codes.ECLTransactionNotRefundable, failure(creditRefund(100, id)));
        } finally {
            // Cleared even on failure, so later tests that start a gateway do so without this
            // property.
            System.clearProperty("fenterio.gateway.autoSettle");
        }
    }
}
