/*
 * Runs a cash sale through the account's transaction processor, waits for its outcome, finds the
 * transaction again by identifier in the account's history, and writes its receipt to a text file
 * whose contents are then checked. The fields account and processor are inherited from
 * SdkTestSupport.AccountCase. Both tests go through saveReceipt. The second test builds each
 * outcome directly instead of processing a sale, so it checks only how receipt amounts are
 * formatted in each currency.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** A cash sale through the gateway stand-in, found again by a search, and its receipt saved to a file. */
@RunWith(RobolectricTestRunner.class)
public class CashSaleReceiptTest extends SdkTestSupport.AccountCase {
    /**
     * Gives each test a fresh directory, removed afterwards, so a receipt file left by an earlier
     * test can never be read back.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates a receipt for the transaction, tender and outcome, writes it as FILE output into the
     * temporary folder, and returns that file's text. The receipt helper's result must be null
     * before the file is read.
     */
    private String saveReceipt(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) throws Exception {
        ECLReceiptInterface receipt = account.getReceiptProcessor()
                .createReceiptForCurrentTransaction(transaction, tender, outcome, null);
        assertNull(TxSearchReceiptTest.receipt(account.getReceiptProcessor(), receipt, ECLReceiptOutputType.FILE, folder.getRoot()));
        // The file name is built from the outcome identifier, so an outcome "R-EUR" gives
        // TransactionReceiptR-EUR.txt. A null identifier would be concatenated as "null".
        File file = new File(folder.getRoot(), "TransactionReceipt" + outcome.getIdentifier() + ".txt");
        // Decoding as UTF-8 lets symbols such as € and £ compare equal to the expected strings.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Looks up one transaction by identifier, passing the current date along with it.
     */
    private ECLTransactionSearchResult search(String identifier) throws Exception {
        ECLTransactionSearchCriteriaInterface criteria = account.getHistorian().transactionSearchCriteria();
        criteria.setTransactionIdentifier(identifier, new Date());
        List<ECLTransactionSearchResult> results = SdkTestSupport.search(account, criteria);
        // Checking the size before get(0) gives a clear failure on no match and also catches
        // duplicate matches.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void cashSaleIsApprovedFoundAndItsReceiptSaved() throws Exception {
        // Amounts are in minor units, so 1234 USD is $12.34, the text the receipt check looks for.
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1234));
        sale.setGratuity(new ECLMoney(ECLCurrencyCode.USD, 0));
        // The description is long enough to make the receipt wrap it, which the word-by-word check
        // at the end relies on.
        String item = "Large iced coffee with oat milk, two extra shots, caramel syrup, whipped cream and a cinnamon dusting on top";
        ((CurrencyTransaction) sale).createAndAddItem(item, new ECLMoney(ECLCurrencyCode.USD, 1234), 1);
        ECLCashTenderInterface cash = processor.createCashTender();
        // 2000 tendered against 1234 due; the receipt must show $20.00.
        cash.setAmountTendered(new ECLMoney(ECLCurrencyCode.USD, 2000));

        // Collects the processor's callback result; await blocks until it arrives, and only then
        // are errors and outcome read.
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome();
        processor.processTransaction(sale, cash, ended);
        ended.await();

        assertNull(ended.errors);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, ended.outcome.getAuthorizationResult());
        assertNotNull(ended.outcome.getIdentifier());
        ECLTransactionSearchResult found = search(ended.outcome.getIdentifier());
        assertEquals(ended.outcome.getIdentifier(), found.getIdentifier());
        assertEquals(ECLTransactionType.SALE, found.getType());
        assertEquals(ECLTenderType.CASH, found.getTenderType());
        // Nothing has been refunded yet, so the whole 1234 is still refundable.
        assertEquals(1234, found.getAmount().getAmount());
        assertTrue(found.isRefundable());
        assertEquals(1234, found.getAmountRefundable().getAmount());

        String receipt = saveReceipt(sale, cash, ended.outcome);
        assertTrue(receipt, receipt.contains("Stand-in Merchant"));
        assertTrue(receipt, receipt.contains("Sale"));
        assertTrue(receipt, receipt.contains("Cash"));
        assertTrue(receipt, receipt.contains("$12.34"));
        assertTrue(receipt, receipt.contains("$20.00"));
        assertTrue(receipt, receipt.contains("Approved"));
        assertTrue(receipt, receipt.contains(ended.outcome.getIdentifier()));
        // A long item wraps onto several lines, and every line is written.
        for (String word : item.split(" "))
            assertTrue(word + " in " + receipt, receipt.contains(word));
    }

    @Test
    public void receiptAmountsAreWrittenInTheTransactionsCurrency() throws Exception {
        String[][] expected = {{"EUR", "€12.34"}, {"GBP", "£12.34"}, {"CAD", "$12.34"}};
        for (String[] currency : expected) {
            ECLMoney amount = new ECLMoney(ECLCurrencyCode.valueOf(currency[0]), 1234);
            ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(amount);
            // An approved cash outcome with identifier "R-" plus the code, so each currency writes
            // its own file.
            ECLTransactionOutcome outcome = new ECLTransactionOutcome(ECLTransactionAuthorizationResult.APPROVED,
                    "R-" + currency[0], new Date(), null, ECLTenderType.CASH, amount);
            String receipt = saveReceipt(sale, processor.createCashTender(), outcome);
            assertTrue(receipt, receipt.contains(currency[1]));
            assertFalse(receipt, receipt.contains("CA$"));
        }
    }
}
