/*
 * Forms the common base for commerce requests sent over the transport. The constructor copies
 * merchant, user, vendor and platform details from the credentials into public ssl_* fields.
 * getContent hands the request and a currency divisor to XmlTransactionPayload and returns the
 * serialized bytes. Subclasses add their own ssl_* fields and reuse the parsing helpers here when
 * reading XML replies.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class BaseCommerceRequest extends TransportRequest {

    protected ECLTerminalConfiguration terminalConfiguration;
    protected ECLCurrencyCode currencyCode;

    /**
     * Passed, with a form-urlencoded content type, to the transport base class by the constructor
     * that every subclass shares.
     */
    private static final int REQUEST_TYPE = 50;

    private static final String APP_ID = "VMM";
    private static final String CLIENT_API_SOURCE = "COMMERCE_SDK";

    public ECCSensitiveData ssl_merchant_id, ssl_user_id, ssl_pin, ssl_vendor_app_name, ssl_vendor_app_version , ssl_vendor_id;

    public String ssl_client_api_platform, ssl_client_api_platform_version, ssl_client_api_source, ssl_client_api_source_version, ssl_app_id, ssl_mobile_id, ssl_vm_mobile_source;

    public BaseCommerceRequest(ECLTerminalConfiguration config, ClientCredentials credentials, ECLCurrencyCode currencyCode) {
        super(REQUEST_TYPE, "application/x-www-form-urlencoded");
        this.currencyCode = currencyCode;
        this.terminalConfiguration = config;

        ssl_merchant_id = credentials.getMerchantId();
        ssl_user_id = credentials.getUserId();
        ssl_pin = credentials.getPin();
        ssl_vendor_app_name = credentials.getVendorAppName();
        ssl_vendor_app_version = credentials.getVendorAppVersion();
        ssl_vendor_id = credentials.getVendorId();
        // The credentials must already have a platform set, because name() is called on it
        // directly.
        ssl_client_api_platform = credentials.getPlatform().name();
        ssl_client_api_platform_version = credentials.getPlatformVersion();
        ssl_client_api_source = CLIENT_API_SOURCE;
        ssl_client_api_source_version = ECLCoreInformation.getVersion();
        ssl_app_id = APP_ID;
        ssl_mobile_id = credentials.getMobileId();
        ssl_vm_mobile_source = credentials.getPlatformId();

    }

    @Override
    public byte[] getContent() {
        long divisor = getCurrencyFactor();
        XmlTransactionPayload payload = new XmlTransactionPayload(this, divisor);
        return payload.serialize();
    }

    /**
     * Returns ten to the power of the currency's fraction digits, so 2 digits gives 100. With no
     * currency code it returns 0.
     */
    protected long getCurrencyFactor() {
        if (currencyCode == null) {
            return 0;
        }

        return (long) Math.pow(10.0, currencyCode.getFractionDigits());
    }

    ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    ECLTerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    /**
     * Advances exactly one event. Only when that event is text does it return the text and move on
     * to the next tag. Otherwise it returns an empty string and leaves the parser on that event,
     * such as a nested start tag, which callers use to detect child elements.
     */
    protected String readText(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String result = "";
        if (xpp.next() == XmlPullParser.TEXT) {
            result = xpp.getText();
            xpp.nextTag();
        }
        return result;
    }

    protected void setFieldInResponseIfExists(TransactionResponse response, String txtName, String text) {
        response.setValueForProperty(txtName, text);
    }

    /**
     * Truncates to the first maxLength characters, so "abcdef" with 4 gives "abcd". Null and short
     * strings come back unchanged.
     */
    protected String ensureMaxLength(String input, int maxLength) {
        if (input != null && input.length() > maxLength) {
            return input.substring(0, maxLength);
        }

        return input;
    }

}
