/*
 * Builds a transaction query whose public ssl_ fields become the request payload, then parses the
 * XML reply into a list of card transaction responses. The constructor chooses the search
 * criteria, and a transaction identifier overrides the card and date filters. processResponse
 * accepts either a single txn root or a txnlist root holding txn elements, and passes each txn to
 * parseTransactions. A result of exactly one entry that carries an error code is reported as a
 * failed query.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class to make the transaction query request.
 */
class TransactionQueryRequest extends BaseCommerceRequest {
    /**
     * Filled only by processResponse, so it stays empty until a response has been parsed.
     */
    private List<CardTransactionResponse> transactions = new ArrayList<CardTransactionResponse>();


    //Info for the transaction payload.
    public String ssl_transaction_type = ConvergeTransactionType2.QUERY.toString();
    public String ssl_txn_id;
    public String ssl_card_number;
    public String ssl_card_suffix;
    public String ssl_track_data;
    public String ssl_search_start_date;
    public String ssl_search_end_date;
    public boolean ssl_include_signature;
    public String ssl_merchant_txn_id;
    public boolean ssl_include_merchant_txn_id;


    //Builds the query from the given search criteria.
    TransactionQueryRequest(ECLTerminalConfiguration terminalConfiguration, ClientCredentials credentials, ECLTransactionSearchCriteriaInterface searchCriteria, ECLCurrencyCode currencyCode) {
        super(terminalConfiguration, credentials, currencyCode);

        //Set up the transaction query for the given transaction identifier
        if (searchCriteria.getTransactionIdentifier() != null) {
            // With an identifier, the card, suffix and date fields stay null, and null fields are
            // left out of the payload, so only the id is sent.
            this.ssl_txn_id = searchCriteria.getTransactionIdentifier();
        } else {
            //Set up a transaction query based on the date range or manually entered card number.
            if (searchCriteria.getCardNumber() != null) {
                // A full card number takes precedence over the last four digits; at most one of
                // the two is set.
                this.ssl_card_number = searchCriteria.getCardNumber().getData();
            } else if (searchCriteria.getLastFourDigitsOfCardNumber() != null) {
                this.ssl_card_suffix = searchCriteria.getLastFourDigitsOfCardNumber();
            }

            // Either bound may be given alone; the missing one stays null and is not sent.
            if (searchCriteria.getFrom() != null || searchCriteria.getTo() != null) {
                //Parse the date parameters and set them on the request.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                if (searchCriteria.getFrom() != null) {
                    this.ssl_search_start_date = dateFormat.format(searchCriteria.getFrom());
                }
                if (searchCriteria.getTo() != null) {
                    this.ssl_search_end_date = dateFormat.format(searchCriteria.getTo());
                }
            }
        }

        // Both flags are primitives set to true, so they are in every query payload whatever the
        // criteria.
        this.ssl_include_signature = true;

        this.ssl_include_merchant_txn_id = true;
        if (searchCriteria.getMerchantTransactionReference() != null) {
            // A reference that is empty or only whitespace is dropped instead of being sent as an
            // empty id; other values are sent trimmed.
            String reference = searchCriteria.getMerchantTransactionReference().trim();
            if (0 < reference.length()) {
                this.ssl_merchant_txn_id = reference;
            }
        }
    }


    @Override
    ECLCurrencyCode getCurrencyCode(){
        return currencyCode;
    }


    // Response Handling Methods

    @Override
    public void processResponse(InputStream inputStream) throws IOException {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding leaves the parser to work out the encoding from the stream.
            parser.setInput(inputStream, null);
            parser.nextTag();
            String rootName = parser.getName();

            // The root name is compared without regard to case, so TXN and txn are treated alike.
            if (rootName.equalsIgnoreCase("txn")) {
                parseTransactions(parser);
            } else if (rootName.equalsIgnoreCase("txnlist")) {
                // Walks the direct children until the closing txnlist tag; each txn child becomes
                // one response, and any other child is read as text and discarded.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    parser.require(XmlPullParser.START_TAG, null, name);

                    if (name.equalsIgnoreCase("txn")) {
                        parseTransactions(parser);
                    } else {
                        readText(parser);
                        parser.require(XmlPullParser.END_TAG, null, name);
                    }
                }
            } else {
                // Thrown as a parser exception so the catch below reports it as an IOException
                // like any other parse failure.
                throw new XmlPullParserException("invalid start tag for txnquery");
            }

        } catch (XmlPullParserException e) {
            throw new IOException("xml parser exception", e);
        }

        // The error check runs only for exactly one entry; an empty list or several entries never
        // trigger failed, even if one of them carries an error code.
        if (transactions.size() == 1) {
            // a single entry carrying an error code means the query itself failed
            ECCError error = transactions.get(0).checkForErrorCode();
            if (null != error) {
                failed(error);
            }
        }
    }

    /**
     * Reads the flat children of one txn element into a new response and appends it to the
     * transaction list.
     */
    private void parseTransactions(XmlPullParser parser) throws IOException { // tags follow the naming from TransactionResponse
        try {
            CardTransactionResponse response = new CardTransactionResponse();
            // The loop stops at the first end tag it meets, which is the txn's own closing tag
            // because each child has already been read up to its end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                parser.require(XmlPullParser.START_TAG, null, name);

                String value = readText(parser);

                // Checks that readText left the parser on the child's end tag; a child with nested
                // elements fails here and surfaces as an IOException.
                parser.require(XmlPullParser.END_TAG, null, name);
                setResponseField(response, name, value);
            }
            // Added even when no child matched a field, so an empty txn element still counts as
            // one entry.
            transactions.add(response);

        } catch (XmlPullParserException e) {
            throw new IOException("xml parser exception", e);
        }
    }

    private void setResponseField(TransactionResponse response, String name, String value) {

        setFieldInResponseIfExists(response, name, value);
    }

    /**
     * Returns the list itself rather than a copy, so callers see entries added by a later
     * processResponse.
     */
    List<CardTransactionResponse> getTransactions() {
        return transactions;
    }
}
