/*
 * Tests transaction search by last four digits, full card number and date range. It also tests
 * receipt output by e-mail, to a printer and to a file, the receipt text for a refund and a
 * declined sale, and the errors for a bad e-mail target and for SMS. Sales run through
 * TxRefundVoidPreAuthTest's run and approved on an AccountCase account with the simulated reader,
 * and searches go through SdkTestSupport.search. The static receipt() is shared with the README
 * example test. It builds a listener that records any error, sends the receipt to the output
 * chosen by type, waits up to 20 s, and returns null for success. Receipt files land in the rule's
 * temporary folder, and savedText reads one back by its expected name.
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
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Transaction search by card and date range, and receipts by e-mail, to a file and to a printer. */
@RunWith(RobolectricTestRunner.class)
public class TxSearchReceiptTest extends SdkTestSupport.AccountCase {
    /**
     * One day in milliseconds, 86,400,000, used to build the search windows around now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Override
    boolean simulator() {
        return true;
    }

    private ECLTransactionOutcome cardSale(long cents) throws Exception {
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(cents));
        sale.setGratuity(null);
        ECLCardTenderInterface card = processor.createCardTender();
        card.cancelSignature();
        return approved(run(processor, sale, card));
    }

    private ECLTransactionOutcome cashSale(long cents) throws Exception {
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(cents));
        sale.setGratuity(null);
        return approved(run(processor, sale, processor.createCashTender()));
    }

    private List<ECLTransactionSearchResult> search(ECLTransactionSearchCriteriaInterface criteria) throws Exception {
        return SdkTestSupport.search(account, criteria);
    }

    /**
     * The identifiers are only used in assertion messages and membership checks.
     */
    private static List<String> ids(List<ECLTransactionSearchResult> results) {
        List<String> ids = new ArrayList<>();
        for (ECLTransactionSearchResult r : results) {
            ids.add(r.getIdentifier());
        }
        return ids;
    }

    /** Runs one receipt output and returns its error, null when it succeeded. */
    static ECCError receipt(ECLReceiptProcessorInterface receipts, ECLReceiptInterface r, ECLReceiptOutputType type,
                            Object target) throws InterruptedException {
        // One slot lets the anonymous listener hand the error back, and it stays null on success.
        final ECCError[] failure = new ECCError[1];
        final CountDownLatch done = new CountDownLatch(1);
        ECLReceiptProcessingListener l = new ECLReceiptProcessingListener() {
            @Override public void receiptDidSucceed(ECLReceiptInterface x, ECLReceiptOutputType t) { done.countDown(); }
            @Override public void receiptDidFail(ECLReceiptInterface x, ECLReceiptOutputType t, ECCError error) { failure[0] = error; done.countDown(); }
            // Every localized-text hook answers null, and the text assertions in this class run
            // with that.
            @Override public String receiptShouldProvideLocalizedText(ECLReceiptInterface x, ECLReceiptTextIdentifier id) { return null; }
            @Override public String receiptShouldProvideLocalizedMoneyText(ECLReceiptInterface x, ECLMoney money) { return null; }
            @Override public String receiptShouldProvideLocalizedPercentageText(ECLReceiptInterface x, BigDecimal percentage) { return null; }
        };
        // The target is cast to match the type: a String for EMAIL, a File for FILE and an
        // ECLPrinterInterface for PRINTER. Any other type, SMS included, goes to smsReceipt with a
        // String, and a mismatched target throws ClassCastException.
        switch (type) {
            case EMAIL: receipts.emailReceipt(r, (String) target, l); break;
            case FILE: receipts.saveReceiptToFile(r, l, (File) target); break;
            case PRINTER: receipts.printReceipt(r, (ECLPrinterInterface) target, l); break;
            default: receipts.smsReceipt(r, (String) target, l); break;
        }
        // Fails if neither receiptDidSucceed nor receiptDidFail arrives within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return failure[0];
    }

    @Test
    public void searchByCardAndByDateRangeFillsTheResults() throws Exception {
        ECLTransactionOutcome card = cardSale(1234);
        ECLTransactionOutcome cash = cashSale(500);
        // Taken after both sales, so the window from one day before now up to now covers them.
        Date now = new Date();

        ECLTransactionSearchCriteriaInterface byLastFour = account.getHistorian().transactionSearchCriteria();
        byLastFour.setLastFourDigitsOfCardNumber("2221");
        List<ECLTransactionSearchResult> found = search(byLastFour);
        // Only the card sale has a card ending in 2221, so exactly one result is expected.
        assertEquals(ids(found).toString(), 1, found.size());
        ECLTransactionSearchResult r = found.get(0);
        assertEquals(card.getIdentifier(), r.getIdentifier());
        assertEquals(ECLTransactionType.SALE, r.getType());
        assertEquals(ECLTenderType.CARD, r.getTenderType());
        assertEquals(ECLCardType.CREDIT, r.getCardType());
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, r.getAuthorizationResult());
        assertEquals(1234, r.getAmount().getAmount());
        assertEquals("415928******2221", r.getMaskedCardNumber());
        assertEquals("415928", r.getCardFirstSix());
        assertEquals("2221", r.getCardLastFour());
        assertEquals(ECLCardTenderScheme.VISA, r.getCardScheme());
        assertEquals(((ECLCardTransactionOutcome) card).getAuthCode(), r.getAuthCode());
        assertNotNull(r.getUtcDateTime());
        assertTrue(r.isSettled());
        assertTrue(r.isRefundable());
        // A settled sale with no refunds yet is refundable for its full 1234 cents.
        assertEquals(1234, r.getAmountRefundable().getAmount());

        ECLTransactionSearchCriteriaInterface byNumber = account.getHistorian().transactionSearchCriteria();
        // A search by the full card number must also find exactly one result. The search runs
        // twice, once for the message and once for the size.
        byNumber.setCardNumber(new ECCSensitiveData("4159280000002221"));
        assertEquals(ids(search(byNumber)).toString(), 1, search(byNumber).size());

        ECLTransactionSearchCriteriaInterface byDates = account.getHistorian().transactionSearchCriteria();
        byDates.setFrom(new Date(now.getTime() - DAY));
        byDates.setTo(now);
        List<String> inRange = ids(search(byDates));
        assertTrue(inRange.toString(), inRange.contains(card.getIdentifier()) && inRange.contains(cash.getIdentifier()));

        ECLTransactionSearchCriteriaInterface before = account.getHistorian().transactionSearchCriteria();
        // A window from ten to nine days ago holds neither sale, so the result must be empty.
        before.setFrom(new Date(now.getTime() - 10 * DAY));
        before.setTo(new Date(now.getTime() - 9 * DAY));
        assertTrue(search(before).isEmpty());
    }

    @Test
    public void receiptsByEmailToAFileAndToAPrinter() throws Exception {
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(1234));
        sale.setGratuity(null);
        ECLCardTenderInterface card = processor.createCardTender();
        card.cancelSignature();
        ECLTransactionOutcome outcome = approved(run(processor, sale, card));
        ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
        ECLReceiptInterface current = receipts.createReceiptForCurrentTransaction(sale, card, outcome, null);

        // A null return means the e-mail output succeeded.
        assertEquals(null, receipt(receipts, current, ECLReceiptOutputType.EMAIL, "buyer@example.com"));

        File printed = folder.newFile("printer.bin");
        // Maps the printer address to the temporary file. The print below is expected to report an
        // error.
        System.setProperty("stario.printers", "TCP:127.0.0.1=" + printed.getPath());
        try {
            ECLPrinterInterface printer = new StarMicronicsPrinterAndroid(new ECLDispatcher(new nornelin.android.os.AndroidHandler()), "Star", "TCP:127.0.0.1");
            assertNotNull(receipt(receipts, current, ECLReceiptOutputType.PRINTER, printer));
        } finally {
            System.clearProperty("stario.printers");
        }

        ECLTransactionSearchCriteriaInterface byId = account.getHistorian().transactionSearchCriteria();
        // Finds the sale by its identifier and today's date, and builds a receipt from that search
        // result.
        byId.setTransactionIdentifier(outcome.getIdentifier(), new Date());
        ECLReceiptInterface historical = receipts.createReceiptForHistoricalTransaction(search(byId).get(0));
        assertEquals(null, receipt(receipts, historical, ECLReceiptOutputType.FILE, folder.getRoot()));
        // The .txt filter skips printer.bin, which sits in the same folder.
        File[] files = folder.getRoot().listFiles((dir, name) -> name.endsWith(".txt"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("2221"));
        assertTrue(text, text.contains("$12.34"));
        assertTrue(text, text.contains(outcome.getIdentifier()));
        // The receipt shows only the last four digits, never the full card number.
        assertFalse(text, text.contains("4159280000002221"));
    }

    private String savedText(ECLReceiptInterface r, String id) throws Exception {
        assertEquals(null, receipt(account.getReceiptProcessor(), r, ECLReceiptOutputType.FILE, folder.getRoot()));
        // The file name is built from the outcome identifier; for example, "R-1" gives
        // TransactionReceiptR-1.txt.
        return new String(Files.readAllBytes(new File(folder.getRoot(), "TransactionReceipt" + id + ".txt").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void receiptTextNamesTheTransactionAndItsResultAndOutputsAreChecked() throws Exception {
        ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
        ECLStandaloneRefundTransactionInterface refund = processor.createStandaloneRefundTransactionWithTotal(usd(700));
        // The outcome is built directly, with no gateway call, so the receipt text can be checked
        // for a refund of 700 cents, shown as $7.00.
        ECLTransactionOutcome refunded = new ECLTransactionOutcome(ECLTransactionAuthorizationResult.APPROVED,
                "R-1", new Date(), null, ECLTenderType.CASH, usd(700));
        ECLReceiptInterface refundReceipt = receipts.createReceiptForCurrentTransaction(refund, processor.createCashTender(), refunded, null);
        String text = savedText(refundReceipt, "R-1");
        assertTrue(text, text.contains("Refund"));
        assertTrue(text, text.contains("$7.00"));
        // A refund receipt must not name the transaction as a sale.
        assertFalse(text, text.contains("Sale"));

        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(1013));
        // A declined outcome for 1013 cents, whose receipt must say Declined and not Approved.
        ECLTransactionOutcome declined = new ECLTransactionOutcome(ECLTransactionAuthorizationResult.DECLINED,
                "D-1", new Date(), null, ECLTenderType.CASH, usd(1013));
        text = savedText(receipts.createReceiptForCurrentTransaction(sale, processor.createCashTender(), declined, null), "D-1");
        assertTrue(text, text.contains("Declined"));
        assertFalse(text, text.contains("Approved"));

        // A target with no domain must fail; only the presence of an error is checked, not its
        // code.
        ECLCommerceError noAddress = (ECLCommerceError) receipt(receipts, refundReceipt, ECLReceiptOutputType.EMAIL, "nobody");
        assertNotNull(noAddress);
        ECLCommerceError sms = (ECLCommerceError) receipt(receipts, refundReceipt, ECLReceiptOutputType.SMS, "5551234567");
        // SMS output is rejected with the unsupported-output-type code.
        assertEquals(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType, sms.getCode());
    }
}
