/* Stand-in for the payment gateway (a billing service that cannot be had here): a small HTTP server on
 * 127.0.0.1 that answers the SDK's accountxml.do and processxml.do requests from what each request carries
 * and from the transactions it has approved. Its rules are in README.md, "Gateway stand-in". */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The gateway stand-in. Settings come from a properties file named by the system property
 * {@code fenterio.gateway.settings}, then from system properties {@code fenterio.gateway.<key>}, then
 * from what {@link #start(Properties)} or {@link #main} is given.
 */
public final class GatewayServer {
    /** The system property that points the SDK's ServerUrls at a gateway. */
    public static final String BASE_URL_PROPERTY = "fenterio.gateway.baseUrl";
    private static final String PREFIX = "fenterio.gateway.";

    private static GatewayServer running;

    private final Properties settings;
    private final HttpServer http;
    private final String baseUrl;
    private final int digits;
    /**
     * Approved transactions live only in this map, so stop() or another start() loses them, and a
     * later void, return or query of their IDs gets error 5040, while the real gateway keeps its
     * records.
     */
    private final Map<String, Txn> kept = new LinkedHashMap<>();
    /**
     * Issued tokens also live only in memory: after a restart a saved token gives error 5085 in
     * cardOf, whereas the real gateway's tokens outlast any one run.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence;
    private boolean keysSent;
    private List<Map<String, String>> emvKeys;
    private String emvKeyDate;

    /** One transaction the stand-in approved. */
    private static final class Txn {
        String id, kind, cardType, entryMode, card, scheme, shortName, exp, approval, status, message, original;
        String firstName, lastName, invoice, description, user, merchantTxnId, signature, signatureType, email;
        BigDecimal amount, requested, refunded, tax, tip;
        Date time;
    }

    /** A gateway error: code, name and message as the error reply carries them. */
    private static final class GatewayError extends Exception {
        final int code;
        final String name;

        GatewayError(int code, String name, String message) {
            super(message);
            this.code = code;
            this.name = name;
        }
    }

    private GatewayServer(Properties settings) throws IOException {
        this.settings = settings;
        digits = "JPY".equals(setting("currency")) ? 0 : 2;
        // Listens on the loopback address over plain HTTP, while the real gateway is a remote
        // HTTPS service; port 0, the default, lets the system pick a free port, which baseUrl then
        // reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(setting("port"))), 0);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the stand-in with the settings from the file and system properties. */
    public static String start() throws IOException {
        return start(new Properties());
    }

    /**
     * Starts the stand-in (stopping one already running), points the SDK at it through
     * {@link #BASE_URL_PROPERTY} and returns its base URL.
     */
    public static synchronized String start(Properties overrides) throws IOException {
        stop();
        Properties p = defaults();
        String file = System.getProperty(PREFIX + "settings");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                p.setProperty(name.substring(PREFIX.length()), System.getProperty(name));
            }
        }
        p.putAll(overrides);
        running = new GatewayServer(p);
        running.http.start();
        System.setProperty(BASE_URL_PROPERTY, running.baseUrl);
        return running.baseUrl;
    }

    /** Stops the running stand-in, if any, and forgets what it kept. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            if (running.baseUrl.equals(System.getProperty(BASE_URL_PROPERTY))) {
                System.clearProperty(BASE_URL_PROPERTY);
            }
            running = null;
        }
    }

    /** Runs the stand-in until killed; each argument is a setting, {@code key=value}. */
    public static void main(String[] args) throws IOException {
        Properties p = new Properties();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                p.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        System.out.println(start(p));
    }

    private static Properties defaults() {
        Properties p = new Properties();
        String[] pairs = {
                "port", "0", "merchantId", "0017340", "userId", "apiuser", "pin", "PIN1234",
                "region", "USA", "currency", "USD", "marketSegment", "RETAIL", "language", "EN_US",
                "name", "Stand-in Merchant", "email", "merchant@localhost", "address", "1 Main Street",
                "city", "Springfield", "state", "IL", "postalCode", "62701", "cvv", "N", "avs", "N", "invoice", "N",
                "partialLimit", "500.00", "maxAmount", "10000.00", "autoSettle", "Y", "emvKeyUpdate", "N",
                "emvKeys", "A000000003:92,A000000004:F1", "cardNumber", "4159280000002221"};
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    private String setting(String key) {
        return settings.getProperty(key, "");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "";
        } else if (path.endsWith("/accountxml.do") || path.endsWith("/processxml.do")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = answer(path.endsWith("/accountxml.do"), body);
            }
        } else {
            status = 404;
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(boolean accountPath, String body) {
        try {
            Map<String, String> req = parseRequest(body);
            checkCredentials(req);
            String type = req.get("ssl_transaction_type");
            if (type == null || type.isEmpty()) {
                throw new GatewayError(4009, "Missing Field", "ssl_transaction_type is missing");
            }
            type = type.toLowerCase(Locale.ROOT);
            if (accountPath != type.equals("terminalsetup")) {
                throw new GatewayError(4010, "Invalid Type", type + " is not served at this address");
            }
            return dispatch(type, req);
        } catch (GatewayError e) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("errorCode", String.valueOf(e.code));
            r.put("errorName", e.name);
            r.put("errorMessage", e.getMessage());
            return xml("txn", r);
        }
    }

    /** Reads the form field xmldata (values XML-escaped, then URL-encoded) into a map of leaf elements. */
    private static Map<String, String> parseRequest(String body) throws GatewayError {
        String data = null;
        for (String field : body.split("&(?=[A-Za-z_]+=)")) {
            if (field.startsWith("xmldata=")) {
                data = field.substring("xmldata=".length());
            }
        }
        if (data == null) {
            throw new GatewayError(4009, "Missing Field", "the form field xmldata is missing");
        }
        Map<String, String> fields = new HashMap<>();
        try {
            data = URLDecoder.decode(data, "UTF-8");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    fields.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            throw new GatewayError(4009, "Missing Field", "xmldata is not a txn document");
        }
        return fields;
    }

    private void checkCredentials(Map<String, String> req) throws GatewayError {
        if (blank(req.get("ssl_merchant_id"))) {
            throw new GatewayError(4000, "MID Not Supplied", "ssl_merchant_id is missing");
        }
        if (blank(req.get("ssl_user_id"))) {
            throw new GatewayError(4019, "User ID Missing", "ssl_user_id is missing");
        }
        if (blank(req.get("ssl_pin"))) {
            throw new GatewayError(4013, "PIN Missing", "ssl_pin is missing");
        }
        // Only the one account named by the settings merchantId, userId and pin is accepted, where
        // the real gateway serves many merchant accounts.
        if (!req.get("ssl_merchant_id").equals(setting("merchantId")) || !req.get("ssl_user_id").equals(setting("userId"))
                || !req.get("ssl_pin").equals(setting("pin"))) {
            throw new GatewayError(4025, "Invalid Credentials", "the merchant ID, user ID or PIN is not valid");
        }
    }

    private String dispatch(String type, Map<String, String> req) throws GatewayError {
        switch (type) {
            case "terminalsetup": return terminalSetup();
            case "cashsale": return sale(type, req, "SALE", "CASH");
            case "ccsale": case "emvswipesale": case "emvchipsale": return sale(type, req, "SALE", cardType(req));
            case "dbpurchase": return sale(type, req, "PURCHASE", "DEBITCARD");
            case "ccforce": return sale(type, req, "FORCE", "CREDITCARD");
            case "ccauthonly": case "emvswipeauthonly": case "emvchipauthonly": return sale(type, req, "AUTHONLY", cardType(req));
            case "cccredit": return sale(type, req, "RETURN", "CREDITCARD");
            case "cashcredit": return sale(type, req, "RETURN", "CASH");
            case "emvchipdebitreturn": return sale(type, req, "RETURN", "DEBITCARD");
            case "ccreturn": case "dbreturn": return linkedReturn(type, req);
            case "ccvoid": return voidTxn(req);
            case "ccdelete": return deleteAuth(req);
            case "cccomplete": return complete(req);
            case "txnquery": return query(req);
            case "txnemail": return email(req);
            case "ccsignature": return signature(req);
            case "emvchipupdatetxn": return chipUpdate(req);
            case "emvreverse": return reverse(req);
            case "emvkeyexchange": return keyExchange();
            case "caddbkeyexchange": return sessionKeys();
            default: throw new GatewayError(4010, "Invalid Type", "the transaction type " + type + " is not supported");
        }
    }

    // ---------------------------------------------------------------- account

    private String terminalSetup() {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("vm_region", setting("region"));
        r.put("vm_currency", setting("currency"));
        r.put("vm_friendly_name", setting("name"));
        r.put("POSLanguage", setting("language"));
        r.put("ContactEmail", setting("email"));
        r.put("Address1", setting("address"));
        r.put("City", setting("city"));
        r.put("StateProvince", setting("state"));
        r.put("PostalCode", setting("postalCode"));
        r.put("vm_market_segment", setting("marketSegment"));
        r.put("CVN", setting("cvv"));
        r.put("AVS", setting("avs"));
        r.put("InvoiceNumber", setting("invoice"));
        return xml("txn", r);
    }

    // ---------------------------------------------------------------- sales, authorizations, credits

    private static String cardType(Map<String, String> req) {
        return "debit".equalsIgnoreCase(req.get("ssl_card_type")) ? "DEBITCARD" : "CREDITCARD";
    }

    private String sale(String type, Map<String, String> req, String kind, String cardType) throws GatewayError {
        BigDecimal amount = amount(req.get("ssl_amount"), true);
        Txn t = newTxn(req, kind, cardType);
        t.amount = amount;
        t.requested = amount;
        boolean authorized = kind.equals("SALE") || kind.equals("PURCHASE") || kind.equals("AUTHONLY");
        if (authorized && !"CASH".equals(cardType) && Arrays.stream(CARD_DATA).allMatch(key -> blank(req.get(key)))) {
            throw new GatewayError(4009, "Missing Field", "the request carries no card data");
        }
        String pan = "CASH".equals(cardType) ? null : cardOf(req, t);
        if (type.equals("dbpurchase") && blank(req.get("ssl_pin_block"))) {
            throw new GatewayError(5014, "Missing PIN Data", "a debit purchase needs ssl_pin_block");
        }
        if (type.equals("ccforce") && blank(req.get("ssl_approval_code"))) {
            throw new GatewayError(4009, "Missing Field", "ssl_approval_code is missing");
        }
        boolean approved = true;
        // Approval here rests on the amount alone, whereas the real gateway relays the issuer's
        // answer. An amount ending in 13 cents declines (12.13 gives DECLINED). Above
        // partialLimit, 500.00 by default, a request for 600.00 is approved for 500.00 with
        // balance due 100.00 when ssl_partial_auth_indicator is 1, and is otherwise declined as
        // EXCEEDS AMT LMT. With JPY the scale is 0, so the 13 rule never fires.
        if (authorized && !"CASH".equals(cardType)) {
            BigDecimal limit = new BigDecimal(setting("partialLimit"));
            if (amount.remainder(BigDecimal.ONE).movePointRight(2).intValue() == 13) {
                approved = false;
                t.message = "DECLINED";
            } else if (amount.compareTo(limit) > 0) {
                if ("1".equals(req.get("ssl_partial_auth_indicator"))) {
                    t.amount = limit;
                    t.message = "PARTIAL APPROVAL";
                } else {
                    approved = false;
                    t.message = "EXCEEDS AMT LMT";
                }
            }
        }
        // The approval code is the sequence value newTxn just took, zero-padded (5 gives 000005),
        // and a force keeps the code it was sent, where the real gateway gives the issuer's code.
        t.approval = type.equals("ccforce") ? req.get("ssl_approval_code") : approved ? String.format("%06d", sequence) : null;
        // With autoSettle Y, the default, sales and purchases settle (STL) at once, so
        // linkedReturn accepts them straight away, where the real gateway settles in a later
        // batch. With autoSettle off nothing here ever reaches STL, so every linked return is
        // refused.
        t.status = !approved ? null : kind.equals("AUTHONLY") || !"Y".equals(setting("autoSettle")) ? "OPN" : "STL";
        if (approved) {
            kept.put(t.id, t);
        }
        Map<String, String> r = reply(t, approved);
        if (!approved || t.message.startsWith("PARTIAL")) {
            r.put("ssl_requested_amount", money(amount));
        }
        if (t.message.startsWith("PARTIAL")) {
            r.put("ssl_balance_due", money(amount.subtract(t.amount)));
        }
        r.put("ssl_transaction_language", req.get("ssl_transaction_language"));
        if (pan != null) {
            tokenFields(req, pan, r, approved);
            avs(req, r);
            if (type.startsWith("emvchip")) {
                r.put("ssl_issuer_response", !approved ? "05" : t.message.startsWith("PARTIAL") ? "10" : "00");
            }
            if ("Y".equals(setting("emvKeyUpdate")) && !keysSent) {
                r.put("ssl_update_emv_keys", "Y");
            }
        }
        return xml("txn", r);
    }

    private Txn newTxn(Map<String, String> req, String kind, String cardType) throws GatewayError {
        Txn t = new Txn();
        Date now = new Date();
        t.id = new SimpleDateFormat("ddMMyy'A'HH", Locale.US).format(now) + "-" + String.format("%08d", ++sequence);
        t.kind = kind;
        t.cardType = cardType;
        t.time = now;
        t.message = "APPROVAL";
        t.refunded = BigDecimal.ZERO.setScale(digits);
        t.tax = amount(req.get("ssl_salestax"), false);
        t.tip = amount(req.get("ssl_tip_amount"), false);
        t.firstName = req.get("ssl_first_name");
        t.lastName = req.get("ssl_last_name");
        t.invoice = req.get("ssl_invoice_number");
        t.description = req.get("ssl_description");
        t.merchantTxnId = req.get("ssl_merchant_txn_id");
        t.user = req.get("ssl_user_id");
        t.entryMode = entryMode(req.get("ssl_entry_mode"), req.get("ssl_transaction_type"));
        return t;
    }

    /** Maps the request's POS entry mode code to the gateway's letter: S(wiped), C(hip), P(roximity), K(eyed). */
    private static String entryMode(String code, String type) {
        if (code != null) {
            switch (code) {
                case "01": case "02": return "K";
                case "03": case "08": return "S";
                case "04": case "06": return "P";
                case "05": case "07": return "C";
            }
        }
        return type != null && type.toLowerCase(Locale.ROOT).startsWith("emvchip") ? "C" : null;
    }

    /** The fields that carry a card: a token, a keyed number, track data (plain or encrypted), chip data. */
    private static final String[] CARD_DATA = {"ssl_token", "ssl_card_number", "ssl_encrypted_track2_data",
        "ssl_encrypted_track1_data", "ssl_enc_track_data", "ssl_track_data", "ssl_tlv_enc"};
    private static final Pattern TRACK2 = Pattern.compile(";?(\\d{12,19})=(\\d{2})(\\d{2})");
    private static final Pattern TRACK1 = Pattern.compile("%?B(\\d{12,19})\\^([^^]*)\\^(\\d{2})(\\d{2})");

    /**
     * Finds the card: a token it issued, a keyed card number, plain track data; encrypted track or chip
     * data, which the stand-in cannot decrypt, stands for the card of the setting cardNumber.
     */
    private String cardOf(Map<String, String> req, Txn t) throws GatewayError {
        String pan = null;
        String exp = req.get("ssl_exp_date");
        if (!blank(req.get("ssl_token"))) {
            pan = tokens.get(req.get("ssl_token"));
            if (pan == null) {
                throw new GatewayError(5085, "Invalid Token", "the token is not known");
            }
        } else if (!blank(req.get("ssl_card_number"))) {
            pan = req.get("ssl_card_number").replaceAll("\\D", "");
        } else {
            for (String key : new String[] {"ssl_encrypted_track2_data", "ssl_encrypted_track1_data", "ssl_enc_track_data", "ssl_track_data"}) {
                String track = req.get(key);
                Matcher m2 = track == null ? null : TRACK2.matcher(track);
                Matcher m1 = track == null ? null : TRACK1.matcher(track);
                if (m2 != null && m2.lookingAt()) {
                    pan = m2.group(1);
                    exp = blank(exp) ? m2.group(3) + m2.group(2) : exp;
                } else if (m1 != null && m1.lookingAt()) {
                    pan = m1.group(1);
                    exp = blank(exp) ? m1.group(4) + m1.group(3) : exp;
                    String[] name = m1.group(2).trim().split("/");
                    t.lastName = blank(t.lastName) ? name[0].trim() : t.lastName;
                    t.firstName = blank(t.firstName) && name.length > 1 ? name[1].trim() : t.firstName;
                }
                if (pan != null) {
                    break;
                }
            }
        }
        if (pan == null) {
            pan = setting("cardNumber");
        }
        if (pan.length() < 12) {
            throw new GatewayError(5000, "PAN Invalid", "the card number is not valid");
        }
        t.card = pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
        t.exp = exp;
        String[] scheme = pan.startsWith("4") ? new String[] {"VISA", "VISA"}
                : pan.matches("5[1-5].*|2[2-7].*") ? new String[] {"MASTERCARD", "MC"}
                : pan.matches("3[47].*") ? new String[] {"AMEX", "AMEX"}
                : pan.matches("6011.*|65.*|64[4-9].*") ? new String[] {"DISCOVER", "DISC"}
                : new String[] {"UNKNOWN", "UNKNOWN"};
        t.scheme = scheme[0];
        t.shortName = scheme[1];
        return pan;
    }

    /** Issues a token for the card when the request asks for one (ssl_get_token or ssl_add_token Y). */
    private void tokenFields(Map<String, String> req, String pan, Map<String, String> r, boolean approved) {
        if (approved && ("Y".equals(req.get("ssl_get_token")) || "Y".equals(req.get("ssl_add_token")))) {
            String token = String.format("%012d", new BigInteger(48, random).mod(BigInteger.TEN.pow(12))) + pan.substring(pan.length() - 4);
            tokens.put(token, pan);
            r.put("ssl_token", token);
            r.put("ssl_token_response", "SUCCESS");
            if ("Y".equals(req.get("ssl_add_token"))) {
                r.put("ssl_add_token_response", "Card Added");
            }
        } else if (!blank(req.get("ssl_token"))) {
            r.put("ssl_token", req.get("ssl_token"));
        }
    }

    private static void avs(Map<String, String> req, Map<String, String> r) {
        // Y whenever both the zip and the address are given, whatever they say; the real result
        // comes from the issuer comparing them with its records.
        boolean zip = !blank(req.get("ssl_avs_zip"));
        boolean address = !blank(req.get("ssl_avs_address"));
        if (zip || address) {
            r.put("ssl_avs_response", zip && address ? "Y" : zip ? "Z" : "A");
        }
    }

    // ---------------------------------------------------------------- acting on kept transactions

    private Txn keptTxn(Map<String, String> req) throws GatewayError {
        String id = req.get("ssl_txn_id");
        if (blank(id)) {
            throw new GatewayError(4009, "Missing Field", "ssl_txn_id is missing");
        }
        Txn t = kept.get(id);
        if (t == null) {
            throw new GatewayError(5040, "Invalid Transaction ID", "no transaction " + id);
        }
        return t;
    }

    private String linkedReturn(String type, Map<String, String> req) throws GatewayError {
        Txn original = keptTxn(req);
        if (!Arrays.asList("SALE", "PURCHASE", "FORCE").contains(original.kind) || "CASH".equals(original.cardType) || !"STL".equals(original.status)) {
            throw new GatewayError(5040, "Invalid Transaction ID", "transaction " + original.id + " is not a settled card sale");
        }
        BigDecimal left = original.amount.subtract(original.refunded);
        BigDecimal amount = blank(req.get("ssl_amount")) ? left : amount(req.get("ssl_amount"), true);
        if (amount.compareTo(left) > 0) {
            throw new GatewayError(5006, "Refund Excessive", "the refund exceeds the amount left, " + money(left));
        }
        Txn t = newTxn(req, "RETURN", type.equals("dbreturn") ? "DEBITCARD" : original.cardType);
        t.amount = amount;
        t.requested = amount;
        t.card = original.card;
        t.scheme = original.scheme;
        t.shortName = original.shortName;
        t.exp = original.exp;
        t.entryMode = original.entryMode;
        t.original = original.id;
        t.approval = String.format("%06d", sequence);
        t.status = "Y".equals(setting("autoSettle")) ? "STL" : "OPN";
        original.refunded = original.refunded.add(amount);
        kept.put(t.id, t);
        return xml("txn", reply(t, true));
    }

    private String voidTxn(Map<String, String> req) throws GatewayError {
        Txn t = keptTxn(req);
        if ("VOD".equals(t.status) || t.kind.equals("AUTHONLY") || t.refunded.signum() != 0) {
            throw new GatewayError(5040, "Invalid Transaction ID", "transaction " + t.id + " cannot be voided");
        }
        t.status = "VOD";
        if (t.original != null && kept.containsKey(t.original)) {
            Txn original = kept.get(t.original);
            original.refunded = original.refunded.subtract(t.amount);
        }
        Map<String, String> r = reply(t, true);
        r.put("ssl_transaction_type", "VOID");
        return xml("txn", r);
    }

    private String deleteAuth(Map<String, String> req) throws GatewayError {
        Txn t = keptTxn(req);
        if (!t.kind.equals("AUTHONLY")) {
            throw new GatewayError(5040, "Invalid Transaction ID", "transaction " + t.id + " is not an open authorization");
        }
        kept.remove(t.id);
        t.status = "VOD";
        return xml("txn", reply(t, true));
    }

    private String complete(Map<String, String> req) throws GatewayError {
        Txn t = keptTxn(req);
        if (!t.kind.equals("AUTHONLY")) {
            throw new GatewayError(5040, "Invalid Transaction ID", "transaction " + t.id + " is not an open authorization");
        }
        BigDecimal amount = blank(req.get("ssl_amount")) ? t.amount : amount(req.get("ssl_amount"), true);
        if (amount.compareTo(t.amount) > 0) {
            throw new GatewayError(5002, "Amount Invalid", "the completion exceeds the authorized " + money(t.amount));
        }
        t.kind = "SALE";
        t.amount = amount;
        t.status = "Y".equals(setting("autoSettle")) ? "STL" : "OPN";
        return xml("txn", reply(t, true));
    }

    private String email(Map<String, String> req) throws GatewayError {
        // Only checks the address and records it on the kept transaction; nothing is mailed,
        // whereas the real gateway sends the receipt.
        Txn t = keptTxn(req);
        String address = req.get("ssl_email");
        if (blank(address) || !address.matches("[^@\\s]+@[^@\\s]+")) {
            throw new GatewayError(4005, "Email Invalid", "the e-mail address is not valid");
        }
        if ("Y".equals(req.get("ssl_update_email")) || t.email == null) {
            t.email = address;
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("ssl_result", "0");
        r.put("ssl_result_message", "SUCCESS");
        r.put("ssl_txn_id", t.id);
        return xml("txn", r);
    }

    private String signature(Map<String, String> req) throws GatewayError {
        Txn t = keptTxn(req);
        keepSignature(t, req, true);
        return xml("txn", reply(t, true));
    }

    private void keepSignature(Txn t, Map<String, String> req, boolean required) throws GatewayError {
        String image = req.get("ssl_signature_image");
        if (blank(image)) {
            if (required) {
                throw new GatewayError(5071, "Signature Format Invalid", "ssl_signature_image is missing");
            }
            return;
        }
        if (!Arrays.asList("JPG", "SIG_BIN_2").contains(req.get("ssl_image_type"))) {
            throw new GatewayError(5072, "Signature Type Invalid", "ssl_image_type must be JPG or SIG_BIN_2");
        }
        if (t.signature != null) {
            throw new GatewayError(5070, "Signature Already In System", "transaction " + t.id + " has a signature");
        }
        t.signature = image;
        t.signatureType = req.get("ssl_image_type");
    }

    private String chipUpdate(Map<String, String> req) throws GatewayError {
        Txn t = keptTxn(req);
        keepSignature(t, req, false);
        Map<String, String> r = reply(t, true);
        r.put("ssl_icc_tsi", req.get("ssl_icc_tsi"));
        return xml("txn", r);
    }

    private String reverse(Map<String, String> req) throws GatewayError {
        Txn t = keptTxn(req);
        t.status = "VOD";
        if (t.kind.equals("AUTHONLY")) {
            kept.remove(t.id);
        }
        return xml("txn", reply(t, true));
    }

    // ---------------------------------------------------------------- query

    private String query(Map<String, String> req) throws GatewayError {
        boolean signatures = "true".equalsIgnoreCase(req.get("ssl_include_signature"));
        if (!blank(req.get("ssl_txn_id"))) {
            return xml("txn", searchFields(keptTxn(req), signatures));
        }
        String number = req.get("ssl_card_number");
        String suffix = req.get("ssl_card_suffix");
        Date from = day(req.get("ssl_search_start_date"), 0);
        Date to = day(req.get("ssl_search_end_date"), 1);
        if (blank(number) && blank(suffix) && from == null && to == null) {
            throw new GatewayError(5095, "Invalid Search Criteria", "give a transaction ID, a card number or a date range");
        }
        String masked = blank(number) || number.length() < 12 ? null
                : number.substring(0, 6) + "*".repeat(number.length() - 10) + number.substring(number.length() - 4);
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Txn t : kept.values()) {
            boolean match = (masked == null || masked.equals(t.card))
                    && (blank(suffix) || (t.card != null && t.card.endsWith(suffix)))
                    && (from == null || !t.time.before(from)) && (to == null || t.time.before(to))
                    && (blank(req.get("ssl_merchant_txn_id")) || req.get("ssl_merchant_txn_id").equals(t.merchantTxnId));
            if (match) {
                list.append(xml("txn", searchFields(t, signatures)));
                count++;
            }
        }
        return "<txnlist><ssl_txn_count>" + count + "</ssl_txn_count>" + list + "</txnlist>";
    }

    private static Date day(String date, int plusDays) throws GatewayError {
        if (blank(date)) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            f.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            c.add(Calendar.DATE, plusDays);
            return c.getTime();
        } catch (ParseException e) {
            throw new GatewayError(5099, "Invalid Search Date", "dates are MM/dd/yyyy: " + date);
        }
    }

    private Map<String, String> searchFields(Txn t, boolean signatures) {
        Map<String, String> r = reply(t, true);
        r.put("ssl_refunded_amount", money(t.refunded));
        r.put("ssl_cardholder_currency", setting("currency"));
        r.put("ssl_user_id", t.user);
        r.put("ssl_entry_mode", t.entryMode);
        r.put("ssl_description", t.description);
        r.put("ssl_merchant_txn_id", t.merchantTxnId);
        if (signatures && t.signature != null) {
            r.put("ssl_signature_image", t.signature);
            r.put("ssl_signature_type", t.signatureType);
        }
        return r;
    }

    // ---------------------------------------------------------------- keys

    /** EMV CA public keys: one RSA key (exponent 3) per RID:index of the setting emvKeys, made once per run. */
    private String keyExchange() throws GatewayError {
        // Each key is a fresh random RSA key, so data signed under the card schemes' keys cannot
        // be checked with it, unlike the real gateway, which sends the schemes' CA keys. The
        // checksum is SHA-1 over RID, index, modulus and exponent, and once keysSent is set, sale
        // replies stop asking for a key update.
        if (emvKeys == null) {
            List<Map<String, String>> keys = new ArrayList<>();
            try {
                for (String entry : setting("emvKeys").split(",")) {
                    String[] ridIndex = entry.trim().split(":");
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(new RSAKeyGenParameterSpec(1024, BigInteger.valueOf(3)), random);
                    RSAPublicKey key = (RSAPublicKey) g.generateKeyPair().getPublic();
                    String modulus = hex(key.getModulus().toByteArray()).replaceFirst("^00", "");
                    Map<String, String> k = new LinkedHashMap<>();
                    k.put("rid", ridIndex[0]);
                    k.put("public_key_index", ridIndex[1]);
                    k.put("hash_id", "01");
                    k.put("signature_id", "01");
                    k.put("public_key", modulus);
                    k.put("public_key_length", String.valueOf(modulus.length() / 2));
                    k.put("exponent", "03");
                    byte[] sum = MessageDigest.getInstance("SHA-1").digest(unhex(ridIndex[0] + ridIndex[1] + modulus + "03"));
                    k.put("checksum", hex(sum));
                    keys.add(k);
                }
            } catch (Exception e) {
                throw new GatewayError(3001, "Gateway Error", "the EMV keys could not be made: " + e.getMessage());
            }
            emvKeys = keys;
            emvKeyDate = new SimpleDateFormat("MMddyyyy", Locale.US).format(new Date());
        }
        keysSent = true;
        StringBuilder s = new StringBuilder("<txn><ssl_result>0</ssl_result><ssl_emv_key_date>" + emvKeyDate + "</ssl_emv_key_date>");
        for (Map<String, String> k : emvKeys) {
            s.append(xml("emv_key", k));
        }
        return s.append("</txn>").toString();
    }

    /** Fresh MAC and PIN session keys (16 random bytes each) for every request. */
    private String sessionKeys() {
        byte[] mac = new byte[16];
        byte[] pin = new byte[16];
        random.nextBytes(mac);
        random.nextBytes(pin);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("status", "SUCCESS");
        r.put("ssl_mac_key", hex(mac));
        r.put("ssl_pin_key", hex(pin));
        return xml("response", r);
    }

    // ---------------------------------------------------------------- replies

    private Map<String, String> reply(Txn t, boolean approved) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("ssl_result", approved ? "0" : "1");
        r.put("ssl_result_message", t.message);
        r.put("ssl_txn_id", t.id);
        r.put("ssl_approval_code", t.approval);
        r.put("ssl_response_code", !approved ? "ND" : t.message.startsWith("PARTIAL") ? "AP" : "AA");
        r.put("ssl_transaction_type", t.kind);
        r.put("ssl_amount", money(t.amount));
        r.put("ssl_salestax", money(t.tax));
        r.put("ssl_tip_amount", money(t.tip));
        r.put("ssl_card_type", t.cardType);
        r.put("ssl_card_number", t.card);
        r.put("ssl_card_scheme", t.scheme);
        r.put("ssl_card_short_description", t.shortName);
        r.put("ssl_exp_date", t.exp);
        r.put("ssl_first_name", t.firstName);
        r.put("ssl_last_name", t.lastName);
        r.put("ssl_invoice_number", t.invoice);
        r.put("ssl_txn_time", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(t.time));
        r.put("ssl_trans_status", t.status);
        return r;
    }

    private static String xml(String root, Map<String, String> fields) {
        StringBuilder s = new StringBuilder("<").append(root).append('>');
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null) {
                String v = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                s.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
            }
        }
        return s.append("</").append(root).append('>').toString();
    }

    /** Parses an amount ("12.34"; a whole number counts as major units). Required amounts must be above 0 and at most maxAmount. */
    private BigDecimal amount(String text, boolean required) throws GatewayError {
        if (blank(text)) {
            if (required) {
                throw new GatewayError(4009, "Missing Field", "ssl_amount is missing");
            }
            return null;
        }
        BigDecimal a;
        try {
            a = new BigDecimal(text.trim()).setScale(digits, RoundingMode.UNNECESSARY);
        } catch (RuntimeException e) {
            throw new GatewayError(5002, "Amount Invalid", "the amount " + text + " is not valid");
        }
        if (required && (a.signum() <= 0 || a.compareTo(new BigDecimal(setting("maxAmount"))) > 0)) {
            throw new GatewayError(5002, "Amount Invalid", "the amount must be above 0 and at most " + setting("maxAmount"));
        }
        return a;
    }

    private String money(BigDecimal a) {
        return a == null ? null : a.setScale(digits, RoundingMode.UNNECESSARY).toPlainString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    private static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
