/*
 * Checks the validation that the processor and historian apply before any gateway call. For sales
 * this covers a missing tender, a missing transaction and a foreign currency; for searches, a
 * reversed date range, an over-wide range and a short card-digit filter. Some checks return their
 * errors at once (validateTransaction, validate), and others arrive through listeners awaited with
 * latches. code() unwraps each error to its ECLCommerceError code.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What keeps a transaction or a search from reaching the gateway. */
@RunWith(RobolectricTestRunner.class)
public class TransactionValidationTest extends SdkTestSupport.AccountCase {
    /**
     * Milliseconds in a day, 86,400,000. The long literal keeps products long: 32 * DAY is
     * 2,764,800,000, past the int maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Assumes every error here is an ECLCommerceError; any other type fails the test with a
     * ClassCastException.
     */
    private static ECLCommerceError.Codes code(ECCError error) {
        return ((ECLCommerceError) error).getCode();
    }

    @Test
    public void missingTenderAndForeignCurrencyAreRejected() throws Exception {
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000));

        // A USD subtotal with a cash tender passes, giving the baseline for the failures below.
        assertNull(processor.validateTransaction(sale, processor.createCashTender()).getError());

        ECLValidationErrors errors = processor.validateTransaction(sale, null);
        assertEquals(1, errors.getCount());
        // The top-level error is the general validation failure, and the specific cause, the null
        // tender, is its first nested error.
        assertEquals(ECLCommerceError.Codes.ECLTransactionValidationFail, code(errors.getError()));
        assertEquals(ECLCommerceError.Codes.ECLIllegalArgument, code(errors.getError().getNestedErrors().get(0)));

        SdkTestSupport.Outcome failed = new SdkTestSupport.Outcome();
        // This failure comes through the listener rather than a return value: the CAD subtotal is
        // rejected for its currency and outcome stays null.
        processor.processTransaction(processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.CAD, 1000)),
                processor.createCashTender(), failed);
        failed.await();
        assertNull(failed.outcome);
        assertEquals(ECLCommerceError.Codes.ECLTransactionValidationWrongCurrency, code(failed.errors.get(0)));

        SdkTestSupport.Outcome noTransaction = new SdkTestSupport.Outcome();
        processor.processTransaction(null, processor.createCashTender(), noTransaction);
        noTransaction.await();
        assertEquals(ECLCommerceError.Codes.ECLIllegalArgument, code(noTransaction.errors.get(0)));
    }

    @Test
    public void searchCriteriaNeedAnOrderedRangeOfAtMost31DaysAndFourLastDigits() throws Exception {
        ECLHistorianInterface historian = account.getHistorian();
        Date now = new Date();

        ECLTransactionSearchCriteriaInterface reversed = historian.transactionSearchCriteria();
        reversed.setFrom(now);
        reversed.setTo(new Date(now.getTime() - DAY));
        // Start after end fails in validate() itself, before any search is made.
        assertEquals(ECLCommerceError.Codes.ECLTransactionValidationStartDateAfterEnd, code(reversed.validate().getErrors().get(0)));

        ECLTransactionSearchCriteriaInterface wide = historian.transactionSearchCriteria();
        // 32 days, one more than the 31-day maximum.
        wide.setFrom(new Date(now.getTime() - 32 * DAY));
        wide.setTo(now);
        assertEquals(ECLCommerceError.Codes.ECLTransactionValidationDateRangeTooWide, code(wide.validate().getErrors().get(0)));

        ECLTransactionSearchCriteriaInterface shortDigits = historian.transactionSearchCriteria();
        // Two digits instead of four. This case is checked inside search and reported through
        // transactionSearchDidFail, with the wrong-length code as the first nested error.
        shortDigits.setLastFourDigitsOfCardNumber("12");
        final ECCError[] reported = new ECCError[1];
        final CountDownLatch done = new CountDownLatch(1);
        historian.search(shortDigits, new ECLTransactionSearchListener() {
            @Override
            public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, List<ECLTransactionSearchResult> results) {
                done.countDown();
            }

            @Override
            public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error) {
                reported[0] = error;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Had the search succeeded, reported[0] would still be null, failing here.
        assertNotNull(reported[0]);
        assertEquals(ECLCommerceError.Codes.ECLTransactionValidationLastFourWrongLength, code(reported[0].getNestedErrors().get(0)));
    }
}
