/*
 * Requests EMV public keys from the host and parses the XML reply into an EmvKeyUpdateResponse.
 * processResponse walks the children of the root txn element. parseElement and parseElementBody
 * recurse into nested elements and share two fields, currentKey and currentTag, to gather each
 * emv_key element's fields into one ECLPublicKeyData. Elements outside emv_key are passed to the
 * response as named properties, and an error code found in the parsed response is reported through
 * failed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class EmvKeyUpdateRequest extends TransactionRequest2 {
    /**
     * Non-null only while the parser is inside an emv_key element; currentTag names the child
     * element being read.
     */
    ECLPublicKeyData currentKey;
    String currentTag;
    private Logger logger = LoggerFactory.getLogger(EmvKeyUpdateRequest.class);

    public EmvKeyUpdateRequest(ECLTerminalConfiguration terminalConfiguration, ClientCredentials clientCredentials) {
        super(terminalConfiguration, clientCredentials, ConvergeTransactionType2.EMV_UPDATE_KEYS);
    }

    @Override
    protected TransactionResponse createResponse() {
        return new EmvKeyUpdateResponse();
    }

    @Override
    public void processResponse(InputStream stream) throws IOException {
        // The response is created only if none exists yet, so parsed keys are added to any
        // existing response.
        if (response == null) {
            response = createResponse();
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                    false);
            xpp.setInput(stream, null);

            xpp.nextTag();
            xpp.require(XmlPullParser.START_TAG, null, "txn");

            // loop over our top level elements that should be a series of
            // field/value pairs
            while (true) {
                int eventType = xpp.next();
                // The first end tag at this level is the closing txn, because parseElement
                // consumes each child element fully.
                if (eventType == XmlPullParser.END_TAG) {
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    parseElement(xpp, stream);
                }
            }
        } catch (XmlPullParserException ex) {
            // Parser errors are rethrown as IOException, so the error-code check below is skipped
            // for them.
            throw new IOException("xml parser exception", ex);
        }
        ECCError e = response.checkForErrorCode();
        if (e != null) {
            failed(e);
        }
    }

    private void parseElement(XmlPullParser xpp, InputStream stream) throws XmlPullParserException, IOException {
        String name = xpp.getName();

        // Inside a key, every child name becomes currentTag. Outside a key, only an emv_key
        // element starts a new key, and other names leave the state untouched.
        if (currentKey != null) {
            currentTag = name;
        } else if (name.equalsIgnoreCase("emv_key")) {
            currentKey = new ECLPublicKeyData();
        }
        xpp.require(XmlPullParser.START_TAG, null, name);
        parseElementBody(xpp, stream, name);
        xpp.require(XmlPullParser.END_TAG, null, name);

        // After each child, currentTag is cleared. When the emv_key element itself closes, the
        // finished key is added to the response and the state is reset. For example,
        // <emv_key><rid>A</rid><exponent>B</exponent></emv_key> yields one key with rid A and
        // exponent B.
        if (currentKey != null) {
            currentTag = null;
            if (name.equalsIgnoreCase("emv_key")) {
                ((EmvKeyUpdateResponse) response).addPublicKey(currentKey);
                currentKey = null;
            }
        }
    }

    private void parseElementBody(XmlPullParser xpp, InputStream stream, String name) throws XmlPullParserException,
            IOException {
        String value = readText(xpp);
        // readText left the parser on a start tag, so the element has children. Each child is
        // parsed, and nextTag then moves to the next child or to this element's end tag.
        if (xpp.getEventType() == XmlPullParser.START_TAG) {
            // parse all elements that are inside of this element
            while (xpp.getEventType() == XmlPullParser.START_TAG) {
                parseElement(xpp, stream);
                xpp.nextTag();
            }
        } else {
            if (name != null) {
                if (currentKey != null) {
                    // Tag names are matched case-insensitively, and names inside a key that are
                    // not listed below are ignored.
                    if (currentTag != null) {
                        if (currentTag.equalsIgnoreCase("rid")) {
                            currentKey.setRid(value);
                        } else if (currentTag.equalsIgnoreCase("public_key_index")) {
                            currentKey.setPublicKeyIndex(value);
                        } else if (currentTag.equalsIgnoreCase("hash_id")) {
                            currentKey.setHashId(value);
                        } else if (currentTag.equalsIgnoreCase("signature_id")) {
                            currentKey.setSignatureId(value);
                        } else if (currentTag.equalsIgnoreCase("public_key")) {
                            currentKey.setPublicKey(value);
                        } else if (currentTag.equalsIgnoreCase("public_key_length")) {
                            currentKey.setPublicKeyLength(value);
                        } else if (currentTag.equalsIgnoreCase("exponent")) {
                            currentKey.setExponent(value);
                        } else if (currentTag.equalsIgnoreCase("checksum")) {
                            currentKey.setChecksum(value);
                        }
                    }
                } else {
                    setFieldInResponseIfExists(response, name, value);
                }
            }
        }
    }
}
