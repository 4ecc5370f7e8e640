/*
 * Requests session keys and parses the XML reply itself. processResponse checks that the root is
 * response or txn, then passes each child through parseElement and parseElementBody. These recurse
 * into nested elements, collect ssl_mac_key and ssl_pin_key texts as MAC and PIN keys, record the
 * status text and pass any other leaf to the response. After parsing, an error code in the reply
 * or a status other than SUCCESS fails the request; otherwise the collected keys go into the
 * SessionKeysResponse.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class SessionKeysRetrieval extends TransactionRequest2 {

	private static final String STATUS = "status";  //$NON-NLS-1$
	private static final String MAC_KEY_FIELD = "ssl_mac_key"; //$NON-NLS-1$
	private static final String PIN_KEY_FIELD = "ssl_pin_key"; //$NON-NLS-1$
	private static final String SUCCESS_VALUE = "SUCCESS"; //$NON-NLS-1$
	/**
	 * keyType and keyData hold the state of the element being parsed and are cleared at that
	 * element's end; status and sessionKeys last for one processResponse call.
	 */
	private ECLSessionKeyType keyType = null;
	private ECCSensitiveData keyData = null;
	private String status = null;
	private Logger logger = LoggerFactory.getLogger(EmvKeyUpdateRequest.class);
	private List<ECLSessionKey> sessionKeys = new ArrayList<ECLSessionKey>();
    
	SessionKeysRetrieval(ECLTerminalConfiguration cfg, ClientCredentials credentials) {
		super(cfg, credentials, ConvergeTransactionType2.SESSION_KEYS_RETRIEVAL);
	}

	@Override
	protected TransactionResponse createResponse() {
		return new SessionKeysResponse();
	}

	@Override
	public void processResponse(InputStream is) throws IOException {
		// Reuses a response that is already set and creates one only when none exists.
		if (response == null) {
			response = createResponse();
		}
		// Clears what an earlier call left, so a repeated parse does not inherit an old status or
		// old keys.
		status = null;
		sessionKeys.clear();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);
			parser.nextTag();

			// The root must be a start tag named response or txn, ignoring case. Anything else is
			// logged and raised as a parser error, which the catch below turns into an
			// IOException.
			if (parser.getEventType() != XmlPullParser.START_TAG
					|| (!"response".equalsIgnoreCase(parser.getName()) && //$NON-NLS-1$
							!"txn".equalsIgnoreCase(parser.getName())))    { //$NON-NLS-1$
				String errorMsg = String.format(
						"Expected event START_TAG with name 'response' OR 'txn',but got name '%s'",  //$NON-NLS-1$
						parser.getName());
				logger.error("Error occurred while parsing session keys response :: {}", errorMsg);//$NON-NLS-1$
				throw new XmlPullParserException(errorMsg);
			}

			// Reads the root's children until its end tag; events that are not start tags are
			// skipped.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				parseElement(parser, is);
			}

		} catch (XmlPullParserException e) {
			throw new IOException("xml parser exception", e);
		}

		ECCError error = checkResult();
		if (error != null) {	
			logger.error("Error occurred while retrieving session keys :: {}", error);//$NON-NLS-1$
			failed(error);
		} else {			
	        ((SessionKeysResponse) response).setSessionKeys(sessionKeys);
		}
		// Emptied again because the keys now live in the response's map.
		sessionKeys.clear();
	}

	/**
	 * The parser must be on a start tag, and after the body it must be on the matching end tag, or
	 * require throws. A key is added only when the tag is a key tag and body text set keyData; an
	 * ssl_pin_key leaf, for example, adds one CANADA_PIN key.
	 */
	private void parseElement(XmlPullParser parser, final InputStream is)
			throws XmlPullParserException, IOException {
		final String name = parser.getName();
		if (MAC_KEY_FIELD.equalsIgnoreCase(name)) {
			keyType = ECLSessionKeyType.CANADA_MAC;
		} else if (PIN_KEY_FIELD.equalsIgnoreCase(name)) {
			keyType = ECLSessionKeyType.CANADA_PIN;
		}
		parser.require(XmlPullParser.START_TAG, null, name);
		parseElementBody(parser, is, name);
		parser.require(XmlPullParser.END_TAG, null, name);
		if(keyType != null && keyData != null){
			if (MAC_KEY_FIELD.equalsIgnoreCase(name)) {
				sessionKeys.add(new ECLSessionKey(ECLSessionKeyType.CANADA_MAC,keyData));
			} else if (PIN_KEY_FIELD.equalsIgnoreCase(name)) {
			  sessionKeys.add(new ECLSessionKey(ECLSessionKeyType.CANADA_PIN,keyData));
			}
		}
		// Reset after each element so a key from one element never carries into a sibling or a
		// parent.
		keyType = null;
		keyData = null;
	}

	/**
	 * readText runs first. If the parser is then on a start tag, the element has children: each
	 * one is parsed, and nextTag moves past it. Otherwise the text is routed by tag name.
	 */
	private void parseElementBody(XmlPullParser parser, final InputStream is, String tagName)
			throws XmlPullParserException, IOException {

		String text;
        text = readText(parser);

		if (parser.getEventType() == XmlPullParser.START_TAG) {
			while (parser.getEventType() == XmlPullParser.START_TAG) {
				parseElement(parser,is);
				parser.nextTag();
			}
		} else if (tagName != null) {
			if (MAC_KEY_FIELD.equalsIgnoreCase(tagName)
					|| PIN_KEY_FIELD.equalsIgnoreCase(tagName)) {
				this.keyData = new ECCSensitiveData(text);
			} else if (STATUS.equalsIgnoreCase(tagName)) {
				status = text;
			} else {
				// Any other leaf tag goes to setFieldInResponseIfExists with its name and text.
				setFieldInResponseIfExists(response, tagName, text);
			}
		}
	}

	/**
	 * An error code in the response takes precedence. Only when there is none is status checked,
	 * and a missing status or one other than SUCCESS (in any case) gives the session key retrieval
	 * failed error.
	 */
	private ECCError checkResult() {
		// check if any errors were returned
		ECCError error = response.checkForErrorCode();
		if (error == null) {
			if (!SUCCESS_VALUE.equalsIgnoreCase(status)) {			    
				error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSessionKeyRetrievalFailed);
			}
		}
		return error;
	}


}
