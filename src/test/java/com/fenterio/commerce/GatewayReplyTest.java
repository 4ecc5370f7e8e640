package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

/** How a gateway reply to a card sale becomes the transaction's outcome or failure. */
@RunWith(RobolectricTestRunner.class)
public class GatewayReplyTest {
    private ConvergeAccount account;

    @Before
    public void setUp() throws Exception {
        account = SdkTestSupport.openAccount();
    }

    @After
    public void tearDown() {
        GatewayServer.stop();
    }

    /** Builds a token sale of 612.34 as the processor does, and hands it the given reply. */
    private SdkTestSupport.Outcome reply(String xml) throws Exception {
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 61234));
        ECLCardTenderInterface tender = processor.createCardTender();
        tender.setAllowedCardEntryTypes(EnumSet.of(ECLCardEntryType.TOKEN));
        tender.setTokenizedCardNumber("4421912014039990");
        TransactionRequest2 request = new TransactionRequestFactory(account)
                .buildTransaction((AbstractTransaction) sale, (AbstractTender) tender, null);
        request.processResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        SdkTestSupport.Outcome listener = new SdkTestSupport.Outcome();
        new TransactionResultDispatcher(listener, sale, tender, ECLCurrencyCode.USD, null).requestDone(request);
        return listener.await();
    }

    private static ECLCardTransactionOutcome card(SdkTestSupport.Outcome ended) {
        assertNull(ended.errors);
        return (ECLCardTransactionOutcome) ended.outcome;
    }

    @Test
    public void approvalPartialApprovalAndDecline() throws Exception {
        ECLCardTransactionOutcome approved = card(reply("<txn><ssl_result>0</ssl_result><ssl_result_message>APPROVAL</ssl_result_message>"
                + "<ssl_txn_id>T1</ssl_txn_id><ssl_approval_code>123456</ssl_approval_code><ssl_amount>612.34</ssl_amount>"
                + "<ssl_card_number>44**********9990</ssl_card_number></txn>"));
        assertEquals(ECLTransactionAuthorizationResult.APPROVED, approved.getAuthorizationResult());
        assertTrue(approved.isApproved());
        assertEquals("T1", approved.getIdentifier());
        assertEquals("123456", approved.getAuthCode());
        assertEquals(61234, approved.getAmountAuthorized().getAmount());

        ECLCardTransactionOutcome partial = card(reply("<txn><ssl_result>0</ssl_result><ssl_result_message>PARTIAL APPROVAL</ssl_result_message>"
                + "<ssl_txn_id>T2</ssl_txn_id><ssl_amount>500.00</ssl_amount><ssl_requested_amount>612.34</ssl_requested_amount>"
                + "<ssl_balance_due>112.34</ssl_balance_due></txn>"));
        assertEquals(ECLTransactionAuthorizationResult.PARTIALLY_APPROVED, partial.getAuthorizationResult());
        assertEquals(50000, partial.getAmountAuthorized().getAmount());
        assertEquals(11234, partial.getBalanceDue().getAmount());

        ECLCardTransactionOutcome declined = card(reply("<txn><ssl_result>1</ssl_result><ssl_result_message>DECLINED</ssl_result_message>"
                + "<ssl_txn_id>T3</ssl_txn_id><ssl_amount>612.34</ssl_amount></txn>"));
        assertEquals(ECLTransactionAuthorizationResult.DECLINED, declined.getAuthorizationResult());
        assertTrue(!declined.isApproved());
    }

    @Test
    public void gatewayErrorFailsTheTransactionWithTheGatewayErrorNested() throws Exception {
        SdkTestSupport.Outcome ended = reply("<txn><errorCode>4025</errorCode><errorName>Invalid Credentials</errorName>"
                + "<errorMessage>The credentials supplied in the authorization request are invalid.</errorMessage></txn>");

        assertNull(ended.outcome);
        assertEquals(1, ended.errors.size());
        ECCError error = ended.errors.get(0);
        assertTrue(error instanceof ECLCommerceError);
        assertEquals(1, error.getNestedErrors().size());
        assertTrue(error.getNestedErrors().get(0) instanceof ECLConvergeError);
    }
}
