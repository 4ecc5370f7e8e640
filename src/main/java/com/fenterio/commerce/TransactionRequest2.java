/*
 * Builds a gateway transaction request as public ssl_* fields and parses the XML reply into a
 * TransactionResponse. Constructors set the type text, net amount, tax, tip and language, and,
 * when a tender is given, cardholder AVS data and the partial-auth flag. processResponse makes the
 * response through the overridable createResponse and walks the elements under the root txn tag.
 * It copies each leaf element's text into a matching response field, then marks the request failed
 * if the response reports an error code. getResponse stays null until processResponse has run.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class TransactionRequest2 extends BaseCommerceRequest {

    /**
     * Set only by processResponse; subclasses can supply a subtype by overriding createResponse.
     */
    protected TransactionResponse response;

    public String ssl_entry_mode;
    public String ssl_transaction_type;
    public String ssl_pos_mode;
    public Long ssl_amount;
    public String ssl_description;
    public Boolean ssl_show_form;
    public String ssl_transaction_language;
    protected Long ssl_tip_amount;
    public Long ssl_salestax;
    public String ssl_bin_override;
    public String ssl_first_name;
    public String ssl_last_name;
    public String ssl_avs_address;
    public String ssl_city;
    public String ssl_state;
    public String ssl_avs_zip;
    public String ssl_country;
    public String ssl_email;
    public String ssl_partial_auth_indicator;
    public String ssl_invoice_number;
    public String ssl_merchant_txn_id;

    /**
     * Starts as UNSET, and setCardEntryType ignores null, so this field never becomes null.
     */
    private ECLCardEntryType cardEntryType = ECLCardEntryType.UNSET;

    public TransactionRequest2(ECLTerminalConfiguration config, ClientCredentials creds, ConvergeTransactionType2 type, ECLCurrencyCode currencyCode, ECLLanguageInformation langInfo) {
        super(config, creds, currencyCode);
        ssl_transaction_type = type.toString();
        ssl_amount = null;
        ssl_show_form = null;
        if (langInfo != null) {
            ssl_transaction_language = langInfo.getLanguageCode().getValue();
        }
    }

    /**
     * pAmount must be non-null because its currency code is read first; surcharge, tax and tip may
     * each be null.
     */
    public TransactionRequest2(ECLTerminalConfiguration config, ClientCredentials creds, ConvergeTransactionType2 type, ECLMoney pAmount, ECLMoney pSurctharge, ECLMoney pSalesTax,
                        ECLMoney pTipAmount, boolean allowDuplicates, ECLLanguageInformation langInfo)
    {
        // Pass base currency code to super call
        super(config, creds, pAmount.getCurrencyCode() );

        ssl_transaction_type = type.toString();

        // The amount sent is the net figure PaymentUtils computes from type, amount, surcharge,
        // tax, tip and the duplicate flag, not pAmount as given.
        ECLMoney adjustedMoney = PaymentUtils.calculateNetAmount(type, pAmount, pSurctharge, pSalesTax, pTipAmount, allowDuplicates);
        ssl_amount = adjustedMoney.getAmount();

        if (pSalesTax != null) {
            ssl_salestax = pSalesTax.getAmount();
            // A sales tax always comes with ssl_bin_override set to "1"; without tax, both stay
            // null.
            ssl_bin_override = "1";
        }

        if (pTipAmount != null) {
            ssl_tip_amount = pTipAmount.getAmount();
        }
        ssl_show_form = false;
        if (langInfo != null) {
            ssl_transaction_language = langInfo.getLanguageCode().getValue();
        }
    }

    public TransactionRequest2(ECLTerminalConfiguration config, ClientCredentials creds, ConvergeTransactionType2 type, ECLMoney pAmount, ECLMoney pSurctharge, ECLMoney pSalesTax,
                        ECLMoney pTipAmount, boolean allowDuplicates, AbstractTender tender, ECLLanguageInformation langInfo)
    {
        // The money constructor runs first, then tender AVS values overlay it; a null tender
        // leaves the AVS fields and the partial-auth indicator null.
        this (config, creds, type, pAmount, pSurctharge, pSalesTax, pTipAmount, allowDuplicates, langInfo);
        if(tender != null) {
            setFirstName(tender.getAvsValue(ECLAVSField.CARDHOLDER_FIRST_NAME));
            setLastName(tender.getAvsValue(ECLAVSField.CARDHOLDER_LAST_NAME));
            ssl_avs_address = tender.getAvsValue(ECLAVSField.CARDHOLDER_ADDRESS);
            ssl_city = tender.getAvsValue(ECLAVSField.CARDHOLDER_CITY);
            ssl_state = tender.getAvsValue(ECLAVSField.CARDHOLDER_STATE);
            ssl_avs_zip = tender.getAvsValue(ECLAVSField.CARDHOLDER_ZIP);
            ssl_country = tender.getAvsValue(ECLAVSField.CARDHOLDER_COUNTRY);
            ssl_email = tender.getAvsValue(ECLAVSField.CARDHOLDER_EMAIL);
            // Only a CardTender2 that allows partial approval sends "1"; any other tender sends
            // "0".
            ssl_partial_auth_indicator = isPartialAuthAllowed(tender) ? "1" : "0";
            ssl_invoice_number = tender.getAvsValue(ECLAVSField.MERCHANT_INVOICE);
        }
    }

    private boolean isPartialAuthAllowed(AbstractTender tender) {
        return (tender instanceof CardTender2) && ((CardTender2) tender).isPartialApprovalAllowed();
    }

    public TransactionRequest2(ECLTerminalConfiguration config, ClientCredentials creds, ConvergeTransactionType2 type) {
        // Delegates with null currency and null language, so ssl_transaction_language is never set
        // here.
        this(config, creds, type, null, null);
    }

    protected void setFirstName( String name ) {
        // ensureMaxLength caps the first name at 20 characters; the last-name setter uses 30.
        ssl_first_name = ensureMaxLength(name, 20);
    }

    protected void setLastName( String lastName ) {
        ssl_last_name = ensureMaxLength(lastName, 30);
    }

    protected TransactionResponse createResponse() {
        return new TransactionResponse();
    }

    @Override
    public void processResponse( InputStream src ) throws IOException {
        response = createResponse();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(src, null);
            parser.nextTag();
            // Unless the first tag is txn this throws XmlPullParserException, which is rethrown
            // below as IOException.
            parser.require(XmlPullParser.START_TAG, null, "txn");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                parseElement(parser, src);
            }

        } catch (XmlPullParserException e) {
            throw new IOException("xml parser exception", e);
        }

        // Parse errors throw before this point, so the error-code check runs only on a fully read
        // document.
        ECCError error = response.checkForErrorCode();
        if (error != null) {
            failed(error);
        }
    }

    private void parseElement(XmlPullParser parser, InputStream src) throws XmlPullParserException, IOException {
        String name = parser.getName();
        parser.require(XmlPullParser.START_TAG, null, name);
        // The require that follows checks that the body left the parser on this element's own end
        // tag.
        parseElementBody(parser, src, name);
        parser.require(XmlPullParser.END_TAG, null, name);

    }

    private void parseElementBody(XmlPullParser parser, InputStream src, String field) throws XmlPullParserException, IOException {
        String content = readText(parser);
        // When a child start tag follows instead of text, the element is a container: each child
        // is parsed recursively, and nextTag moves to the next sibling or the end tag. Only leaf
        // elements are stored, keyed by their own tag name, so nested fields land in the same flat
        // response.
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                parseElement(parser, src);
                parser.nextTag();
            }
        } else if (field != null) {
            setFieldInResponseIfExists(response, field, content);
        }
    }

    public TransactionResponse getResponse() {
        return response;
    }

    protected final ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    protected final void setCardEntryType(ECLCardEntryType cardEntryType) {
        if (cardEntryType != null) this.cardEntryType = cardEntryType;
    }
}
