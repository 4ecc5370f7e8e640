/*
 * Checks the form body the SDK builds for a gateway transaction from a transaction and its tender,
 * without sending it. body builds the request with TransactionRequestFactory on the account that
 * AccountCase opens, then URL-decodes its content so that the XML fields can be matched as text.
 * The tests build a cash sale and a token card sale and void, and assert on single ssl_ elements.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

/** The gateway request the SDK builds from a transaction and its tender. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRequestTest extends SdkTestSupport.AccountCase {
    private String body(ECLTransactionInterface transaction, ECLTenderInterface tender) throws Exception {
        // The casts need the processor's objects to be an AbstractTransaction and an
        // AbstractTender; the third argument is null.
        TransactionRequest2 request = new TransactionRequestFactory(account)
                .buildTransaction((AbstractTransaction) transaction, (AbstractTender) tender, null);
        // The content is form-encoded (xmldata=...), so it is decoded before the tags are
        // searched.
        return URLDecoder.decode(new String(request.getContent(), StandardCharsets.UTF_8), "UTF-8");
    }

    private static ECLMoney usd(long cents) {
        return new ECLMoney(ECLCurrencyCode.USD, cents);
    }

    @Test
    public void cashSaleCarriesAmountsCredentialsAndReference() throws Exception {
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(1234));
        sale.setTax(usd(100));
        // The spaces around the reference are trimmed, so the request carries INV-7.
        sale.setMerchantTransactionReference(" INV-7 ");

        String body = body(sale, processor.createCashTender());

        assertTrue(body, body.startsWith("xmldata=<txn>"));
        assertTrue(body, body.contains("<ssl_transaction_type>cashsale</ssl_transaction_type>"));
        // The amount is subtotal plus tax: 1234 + 100 = 1334 cents, written 13.34; the tax of 100
        // cents is written 1.00.
        assertTrue(body, body.contains("<ssl_amount>13.34</ssl_amount>"));
        assertTrue(body, body.contains("<ssl_salestax>1.00</ssl_salestax>"));
        // The merchant id, PIN and vendor id come from the account that AccountCase opens.
        assertTrue(body, body.contains("<ssl_merchant_id>0017340</ssl_merchant_id>"));
        assertTrue(body, body.contains("<ssl_pin>PIN1234</ssl_pin>"));
        assertTrue(body, body.contains("<ssl_vendor_id>VENDOR</ssl_vendor_id>"));
        assertTrue(body, body.contains("<ssl_merchant_txn_id>INV-7</ssl_merchant_txn_id>"));
    }

    @Test
    public void tokenSaleAndVoidCarryTheirCardAndTransactionFields() throws Exception {
        ECLCardTenderInterface token = processor.createCardTender();
        token.setAllowedCardEntryTypes(EnumSet.of(ECLCardEntryType.TOKEN));
        token.setTokenizedCardNumber("4421912014039990");
        token.setTokenExpirationDate("1230");

        String sale = body(processor.createSaleTransactionWithSubtotal(usd(2500)), token);
        assertTrue(sale, sale.contains("<ssl_transaction_type>ccsale</ssl_transaction_type>"));
        assertTrue(sale, sale.contains("<ssl_token>4421912014039990</ssl_token>"));
        assertTrue(sale, sale.contains("<ssl_exp_date>1230</ssl_exp_date>"));
        // A token tender is sent as not card present (N), with its token and expiry date as set
        // above.
        assertTrue(sale, sale.contains("<ssl_card_present>N</ssl_card_present>"));
        assertTrue(sale, sale.contains("<ssl_amount>25.00</ssl_amount>"));

        String voidBody = body(processor.createVoidTransactionWithTotal(usd(2500), "TXN-1"), token);
        assertTrue(voidBody, voidBody.contains("<ssl_transaction_type>ccvoid</ssl_transaction_type>"));
        assertTrue(voidBody, voidBody.contains("<ssl_txn_id>TXN-1</ssl_txn_id>"));
        // The void names the earlier transaction in ssl_txn_id and carries no token, even though
        // the token tender is passed in.
        assertFalse(voidBody, voidBody.contains("<ssl_token>"));
    }
}
