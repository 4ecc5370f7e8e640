package com.fenterio.commerce;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the gateway's answer to an EMV authorization into the EMV tags a card reader takes back:
 * 89 authorization code (hex of its characters), 8A authorization response code (as text), 91
 * issuer authentication data (hex), and the issuer script templates 71 and 72 (hex of their
 * contents). A value the outcome does not hold is left out.
 */
class EmvCardTransactionOutcomeTLVConversion {

    static Map<String, String> toMap(ECLEmvCardTransactionOutcome outcome) {
        if (outcome == null) {
            return null;
        }
        Map<String, String> tags = new HashMap<String, String>();
        String authCode = outcome.getAuthCode();
        if (authCode != null && !authCode.isEmpty()) {
            tags.put("89", TlvParser.bytesToHex(authCode.getBytes(StandardCharsets.US_ASCII)).toUpperCase());
        }
        putIfPresent(tags, "8A", outcome.getIccArc());
        putIfPresent(tags, "91", outcome.getIccIssuerAuthorization());
        ECLIssuerScript script = outcome.getIccIssuerScript();
        List<ItemNode> templates = script == null || script.getTlvData() == null ? null : TlvParser.parseTlv(script.getTlvData());
        if (templates != null) {
            for (ItemNode template : templates) {
                if (template.label.equals("71") || template.label.equals("72")) {
                    tags.put(template.label, template.key.toUpperCase());
                }
            }
        }
        return tags;
    }

    private static void putIfPresent(Map<String, String> tags, String tag, String value) {
        if (value != null && !value.isEmpty()) {
            tags.put(tag, value);
        }
    }
}
