/*
 * Runs card sales end to end with the simulated reader, and the gateway server decides each one by
 * its amount. sale starts a CardSale and runs until its Outcome releases done; completedSale also
 * requires that there were no errors and casts the outcome. The amount chooses the result: 1234 is
 * approved, 1013 declined, 60000 partly approved up to 50000 or refused when partial approval is
 * off, and 1000001 fails with a gateway error.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Card sales through the SDK with the simulated card reader, decided by the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySaleTest extends SdkTestSupport.AccountCase {
    @Override
    boolean simulator() {
        return true;
    }

    /** Runs a card sale of the given amount in cents as the app does (no gratuity, no signature). */
    private SdkTestSupport.Outcome sale(long cents, boolean partialAllowed) throws Exception {
        SdkTestSupport.Outcome ended = new SdkTestSupport.Outcome();
        new SdkTestSupport.CardSale(processor, cents, partialAllowed, ended);
        SdkTestSupport.runUntil(ended.done);
        return ended;
    }

    private ECLCardTransactionOutcome completedSale(long cents, boolean partialAllowed) throws Exception {
        SdkTestSupport.Outcome ended = sale(cents, partialAllowed);
        assertNull(ended.errors);
        return (ECLCardTransactionOutcome) ended.outcome;
    }

    @Test
    public void swipedSaleIsApproved() throws Exception {
        ECLCardTransactionOutcome outcome = completedSale(1234, true);
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, outcome.getAuthorizationResult());
        assertTrue(outcome.isApproved());
        assertEquals(1234, outcome.getAmountAuthorized().getAmount());
        // The masked number keeps the first six and last four digits of the simulated card.
        assertEquals("415928******2221", outcome.getMaskPan());
        assertEquals(ECLCardTenderScheme.VISA, outcome.getCardScheme());
        assertNotNull(outcome.getIdentifier());
        assertNotNull(outcome.getAuthCode());
    }

    @Test
    public void saleEndingIn13CentsIsDeclined() throws Exception {
        // 1013 cents ends in 13, the ending the gateway declines, so there is no auth code.
        ECLCardTransactionOutcome outcome = completedSale(1013, true);
        assertEquals(ECLTransactionAuthorizationResult.DECLINED, outcome.getAuthorizationResult());
        assertFalse(outcome.isApproved());
        assertNull(outcome.getAuthCode());
    }

    @Test
    public void saleOverTheLimitIsPartlyApproved() throws Exception {
        // 60000 is over the 50000 limit: 50000 is authorised and 60000 − 50000 = 10000 is still
        // due.
        ECLCardTransactionOutcome outcome = completedSale(60000, true);
        assertEquals(ECLTransactionAuthorizationResult.PARTIALLY_APPROVED, outcome.getAuthorizationResult());
        assertEquals(50000, outcome.getAmountAuthorized().getAmount());
        assertEquals(10000, outcome.getBalanceDue().getAmount());
    }

    @Test
    public void saleOverTheLimitIsDeclinedWhenPartialApprovalIsNotAllowed() throws Exception {
        // The same amount with partial approval off gives AMOUNT_TOO_LARGE instead of a partial
        // approval.
        ECLCardTransactionOutcome outcome = completedSale(60000, false);
        assertEquals(ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE, outcome.getAuthorizationResult());
        assertFalse(outcome.isApproved());
    }

    @Test
    public void gatewayErrorFailsTheSale() throws Exception {
        // 1000001 cents draws a gateway error: there is no outcome, only one
        // ECLTransactionAmountInvalid error wrapping the gateway's AmountInvalid.
        SdkTestSupport.Outcome ended = sale(1000001, true);
        assertNull(ended.outcome);
        assertEquals(1, ended.errors.size());
        ECLCommerceError error = (ECLCommerceError) ended.errors.get(0);
        assertEquals(ECLCommerceError.Codes.ECLTransactionAmountInvalid, error.getCode());
        assertEquals(ECLConvergeError.Codes.AmountInvalid, ((ECLConvergeError) error.getNestedErrors().get(0)).getCode());
    }
}
