package com.fenterio.commerce;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Class to build the payload as an XML document.  The term document here is used loosely as it is not a well formed XML document,
 * and omits the XML declaration.
 */
class XmlTransactionPayload extends TransactionPayload {
    private final static String XML_DATA_START = "xmldata=<txn>";
    private final static String TXN_END = "</txn>";

    private final static String TAG_OPEN = "<";
    private final static String TAG_CLOSE = ">";
    private final static String CLOSE_TAG_OPEN = "</";

    public XmlTransactionPayload(BaseCommerceRequest request, long scaleFactor) {
        super(request, scaleFactor);
    }

    @Override
    public byte[] serialize() {
        StringBuilder payload = new StringBuilder();
        payload.append(XML_DATA_START);
        int i = 0;
        // names and values are filled together as parallel lists, so index i of one matches index
        // i of the other.
        for (String name : this.names) {
            Object content = this.values.get(i++);
            payload.append(TAG_OPEN);
            payload.append(name);
            payload.append(TAG_CLOSE);
            if (content instanceof Boolean) {
                if (((Boolean)content)) {
                    payload.append("true");
                } else {
                    payload.append("false");
                }
            } else if (content instanceof Long) {
                // Long values are amounts in minor units. With a scale of 100, 1234 prints "12.34"
                // and 5 prints "0.05". A scale of 0 prints the raw number.
                long amount = ((Long)content).longValue();
                if (amountScale != 0L) {
                    payload.append(String.format("%d.%02d", amount / amountScale, amount % amountScale));
                } else {
                    payload.append(String.format("%d", amount));
                }

            } else if (content instanceof ECCSensitiveData){
                payload.append(encodeValue(((ECCSensitiveData) content).getData()));
            } else {
                payload.append(encodeValue(content.toString()));
            }
            payload.append(CLOSE_TAG_OPEN);
            payload.append(name);
            payload.append(TAG_CLOSE);
        }
        payload.append(TXN_END);

        try {
            // Every Java platform must support UTF-8, so the null branch is not reached in
            // practice.
            return payload.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Escapes XML entities, then URL-encodes, because the body is sent as the form field xmldata.
     * Ampersand is escaped first so the other entities are not escaped twice: "a&b" becomes
     * "a&amp;b", then "a%26amp%3Bb".
     */
    private String encodeValue(String value) {
        String result = value;
        result = result.replaceAll("&", "&amp;");
        result = result.replaceAll("\"", "&quot;");
        result = result.replaceAll("'", "&apos;");
        result = result.replaceAll(">", "&gt;");
        result = result.replaceAll("<", "&lt;");
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore exception
        }
        return result;
    }
}
