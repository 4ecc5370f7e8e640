// Part of the stand-in for the payment terminal SDK com.alnolix.rba_sdk (no registry serves it):
// the terminal itself, played from a .properties file the tester writes (see README, "Terminal SDK
// stand-in"). It answers each message the host sends, from the file's values and what follows from
// them (PAN, expiry, name and service code from the tracks; EMV tags from the tracks, the amount and
// the configuration), and sends the messages a terminal sends on its own (card read, forms, PIN,
// signature, EMV steps, card removal) on the SDK's device thread.
package com.alnolix.rba_sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Terminal {

    private static final char FS = '\u001c';
    /** Card entries: the reader letter the host enables, and the card source id reported. */
    private static final Map<String, String[]> ENTRIES = Map.of(
            "swipe", new String[] {"M", "M"}, "chip", new String[] {"S", "S"}, "tap", new String[] {"C", "C"},
            "msd", new String[] {"C", "P"}, "manual", new String[] {"H", "H"});
    private static final int SIGNATURE_PIECE = 1000;

    private final Properties file;
    private final File folder;
    private final long answerMs;
    private final Map<String, String> config = new HashMap<>();
    private final Map<String, String> vars = new HashMap<>();
    private final Map<String, Integer> used = new HashMap<>();
    private volatile long offlineUntil;
    private String form = "";
    private String txnType = "01";
    private String amount = "0";
    private String cashback = "0";
    private boolean reading;
    // The card last read: its tracks and how it was presented.
    private String track1;
    private String track2;
    private String source;
    private String chip = "-";
    // EMV: "", caps (asked the host for capabilities), suspended, amount (waits for it), online, done.
    private String emv = "";
    private String emvStep = "-";
    private String suspendSteps = "";
    private boolean amountSincePrep;
    private String result = "-";
    private byte[] capabilities;

    private Terminal(Properties file, File folder) {
        this.file = file;
        this.folder = folder;
        this.answerMs = Long.parseLong(file.getProperty("answer.ms", "100"));
        for (String key : file.stringPropertyNames()) {
            if (key.startsWith("config.")) {
                config.put(key.substring(7), file.getProperty(key));
            } else if (key.startsWith("var.")) {
                vars.put(key.substring(4), file.getProperty(key));
            }
        }
    }

    static Terminal load(String path) {
        if (path == null) {
            return null;
        }
        Properties p = new Properties();
        File f = new File(path);
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            RBA_API.log("no terminal file " + path);
            return null;
        }
        return new Terminal(p, f.getAbsoluteFile().getParentFile());
    }

    boolean isOnline() {
        return System.currentTimeMillis() >= offlineUntil;
    }

    synchronized ERROR_ID process(MESSAGE_ID msgId, Map<PARAMETER_ID, List<String>> req, List<byte[]> tags) {
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        switch (msgId) {
            case M00_OFFLINE:
                form = "";
                break;
            case M10_HARD_RESET:
            case M15_SOFT_RESET:
            case M30_ADVERTISING:
                form = "";
                reading = false;
                break;
            case M11_STATUS:
                res.put(PARAMETER_ID.P11_RES_STATUS_INDICATOR, !emv.isEmpty() && !emv.equals("done") ? "18" : reading ? "01" : "99");
                res.put(PARAMETER_ID.P11_RES_CURRENT_FORM_NAME, form);
                res.put(PARAMETER_ID.P11_RES_CURRENT_DISPLAY_TEXT, "");
                RBA_API.respond("P11_", res, null, null);
                break;
            case M14_SET_TXN_TYPE:
                txnType = one(req, PARAMETER_ID.P14_REQ_TXN_TYPE);
                break;
            case M13_AMOUNT:
                amount = one(req, PARAMETER_ID.P13_REQ_AMOUNT);
                cashback = or(one(req, PARAMETER_ID.P13_REQ_CASHBACK), "0");
                amountSincePrep = true;
                if (emv.equals("amount")) {
                    authorizationRequest(false);
                }
                break;
            case M28_SET_VARIABLE:
                vars.put(one(req, PARAMETER_ID.P28_REQ_VARIABLE_ID), or(one(req, PARAMETER_ID.P28_REQ_VARIABLE_DATA), ""));
                res.put(PARAMETER_ID.P28_RES_STATUS, "2");
                RBA_API.respond("P28_", res, null, null);
                break;
            case M29_GET_VARIABLE:
                String id = one(req, PARAMETER_ID.P29_REQ_VARIABLE_ID);
                String value = variable(id);
                res.put(PARAMETER_ID.P29_RES_STATUS, value == null ? "6" : "2");
                res.put(PARAMETER_ID.P29_RES_VARIABLE_ID, id);
                if (value != null) {
                    res.put(PARAMETER_ID.P29_RES_VARIABLE_DATA, value);
                }
                RBA_API.respond("P29_", res, null, null);
                break;
            case M60_CONFIGURATION_WRITE:
                List<String> groups = all(req, PARAMETER_ID.P60_REQ_GROUP_NUM);
                List<String> indexes = all(req, PARAMETER_ID.P60_REQ_INDEX_NUM);
                List<String> data = all(req, PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM);
                for (int i = 0; i < groups.size() && i < indexes.size() && i < data.size(); i++) {
                    config.put(groups.get(i) + "." + indexes.get(i), data.get(i));
                }
                res.put(PARAMETER_ID.P60_RES_STATUS, "2");
                RBA_API.respond("P60_", res, null, null);
                break;
            case M61_CONFIGURATION_READ:
                String group = one(req, PARAMETER_ID.P61_REQ_GROUP_NUM);
                String index = one(req, PARAMETER_ID.P61_REQ_INDEX_NUM);
                String setting = config.get(group + "." + index);
                res.put(PARAMETER_ID.P61_RES_STATUS, setting == null ? "3" : "2");
                res.put(PARAMETER_ID.P61_RES_GROUP_NUM, group);
                res.put(PARAMETER_ID.P61_RES_INDEX_NUM, index);
                if (setting != null) {
                    res.put(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER, setting);
                }
                RBA_API.respond("P61_", res, null, null);
                break;
            case M03_SET_SESSION_KEY:
                String key = one(req, PARAMETER_ID.P03_REQ_SESSION_KEY);
                res.put(PARAMETER_ID.P03_RES_SESSION_KEY_STATUS, key != null && (key.length() == 16 || key.length() == 32) ? "0" : "1");
                RBA_API.respond("P03_", res, null, null);
                break;
            case M80_MAC_CALCULATION:
                String mac = mac(one(req, PARAMETER_ID.P80_REQ_MASTER_KEY_IDX), one(req, PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY),
                        one(req, PARAMETER_ID.P80_REQ_MAC_DATA));
                res.put(PARAMETER_ID.P80_RES_STATUS, mac == null ? "9" : "0");
                if (mac != null) {
                    res.put(PARAMETER_ID.P80_RES_MAC_VALUE, mac);
                }
                RBA_API.respond("P80_", res, null, null);
                break;
            case FILE_WRITE:
                return fileWrite(one(req, PARAMETER_ID.P62_REQ_OS_FILE_NAME), one(req, PARAMETER_ID.P62_REQ_FILE_NAME));
            case M97_REBOOT:
                RBA_API.later(200, this::reboot);
                break;
            case M23_CARD_READ:
                cardRead(or(one(req, PARAMETER_ID.P23_REQ_ENABLE_DEVICES), "CMS"), one(req, PARAMETER_ID.P23_REQ_FORM_NAME));
                break;
            case M24_FORM_ENTRY:
                showForm(one(req, PARAMETER_ID.P24_REQ_FORM_NUMBER), "24");
                break;
            case M21_NUMERIC_INPUT:
                String input = next("numeric");
                res.put(PARAMETER_ID.P21_RES_EXIT_TYPE, input == null ? "1" : "0");
                res.put(PARAMETER_ID.P21_RES_INPUT_DATA, or(input, ""));
                send(MESSAGE_ID.M21_NUMERIC_INPUT, "P21_", res, null, answerMs);
                break;
            case M31_PIN_ENTRY:
                String block = file.getProperty("pin.block");
                res.put(PARAMETER_ID.P31_RES_STATUS, block == null ? "1" : "0");
                // Under DUKPT (configuration 6.7 = 1) the KSN follows the PIN block.
                boolean dukpt = "1".equals(config.get("6.7"));
                res.put(PARAMETER_ID.P31_RES_PIN_DATA, block == null ? "" : block + (dukpt ? file.getProperty("pin.ksn", "") : ""));
                send(MESSAGE_ID.M31_PIN_ENTRY, "P31_", res, null, answerMs);
                break;
            case M20_SIGNATURE:
                String signature = file.getProperty("signature");
                res.put(PARAMETER_ID.P20_RES_STATUS, signature == null ? "1" : "0");
                res.put(PARAMETER_ID.P20_RES_KEY, signature == null ? "08" : "2");
                send(MESSAGE_ID.M20_SIGNATURE, "P20_", res, null, answerMs);
                break;
            case M33_00_EMV_TRANSACTION_INITIATION:
                suspendSteps = or(one(req, PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST), "");
                if (chip.equals("I")) {
                    emv = "caps";
                    emvStep = "A";
                    res.put(PARAMETER_ID.P33_07_RES_STATUS, "00");
                    send(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, "P33_07_", res, new ArrayList<>(), answerMs);
                }
                break;
            case M33_07_EMV_TERMINAL_CAPABILITIES:
                for (byte[] tag : tags) {
                    if (tagOf(tag) == 0x9F33) {
                        capabilities = Arrays.copyOfRange(tag, 4, tag.length);
                    }
                }
                if (emv.equals("caps")) {
                    preparation();
                }
                break;
            case M33_10_EMV_GET_DATA:
                List<byte[]> found = new ArrayList<>();
                Map<String, byte[]> known = cardTags();
                for (String tag : or(one(req, PARAMETER_ID.P33_10_REQ_EMV_TAG_LIST), "").split(":")) {
                    byte[] v = known.get(tag.toUpperCase());
                    if (v != null) {
                        found.add(tagEntry(Integer.parseInt(tag, 16), v));
                    }
                }
                res.put(PARAMETER_ID.P33_10_RES_STATUS, "00");
                RBA_API.respond("P33_10_", res, MESSAGE_ID.M33_10_EMV_GET_DATA, found);
                break;
            case M33_01_EMV_STATUS:
                RBA_API.respond("P33_01_", emvStatus(), null, null);
                break;
            case M33_09_EMV_SET_DATA:
                String command = or(one(req, PARAMETER_ID.P33_09_REQ_COMMAND_TYPE), "");
                if (emv.equals("suspended") && "RJG".contains(command) && !command.isEmpty()) {
                    if (amountSincePrep) {
                        authorizationRequest(false);
                    } else {
                        emv = "amount";
                    }
                } else if ((emv.equals("suspended") || emv.equals("amount")) && command.equals("A")) {
                    // The card is asked for an AAC: its data still goes to the host.
                    authorizationRequest(true);
                } else if (!emv.isEmpty() && command.equals("C")) {
                    emvEnd("D");
                }
                break;
            case M33_04_EMV_AUTHORIZATION_RESPONSE:
                if (emv.equals("online")) {
                    confirmation(tags);
                }
                break;
            default:
                break;
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    synchronized ERROR_ID processRaw(String raw) {
        int dot = raw.indexOf('.');
        String code = dot < 0 ? raw : raw.substring(0, dot);
        if (code.equals("24") || code.equals("35")) {
            int end = raw.indexOf(FS);
            showForm(raw.substring(dot + 1, end < 0 ? raw.length() : end), code);
        } else if (code.equals("30")) {
            form = "";
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** Shows form NAME.K3Z; the customer answers it with the file's form.NAME (menu.NAME for menus). */
    private void showForm(String name, String code) {
        form = name == null ? "" : name.replaceAll("(?i)\\.K3Z$", "");
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        if (code.equals("35")) {
            String choice = next("menu." + form);
            if (choice != null) {
                // A digit picks a line of the menu, a letter is a button.
                res.put(PARAMETER_ID.P35_RES_STATUS, Character.isDigit(choice.charAt(0)) ? "0" : "1");
                res.put(PARAMETER_ID.P35_RES_ID, choice);
                send(MESSAGE_ID.M35_MENU, "P35_", res, null, answerMs);
            }
            return;
        }
        String key = next("form." + form);
        if (key != null) {
            res.put(PARAMETER_ID.P24_RES_EXIT_TYPE, "0");
            res.put(PARAMETER_ID.P24_RES_KEYID, key);
            res.put(PARAMETER_ID.P24_RES_BUTTON_STATE, "");
            send(MESSAGE_ID.M24_FORM_ENTRY, "P24_", res, null, answerMs);
        }
    }

    /** The customer presents the card as the next entry of card.entry that the host enabled. */
    private void cardRead(String devices, String formName) {
        form = formName == null ? "" : formName.replaceAll("(?i)\\.K3Z$", "");
        String[] entries = file.getProperty("card.entry", "swipe").split(",");
        int at = used.getOrDefault("card.entry", 0);
        String entry = null;
        for (int i = at; i < entries.length; i++) {
            String name = entries[i].trim();
            String[] kind = ENTRIES.get(name.startsWith("bad") ? name.substring(3) : name);
            if (kind != null && devices.contains(kind[0])) {
                entry = name;
                used.put("card.entry", Math.min(i + 1, entries.length - 1));
                break;
            }
        }
        if (entry == null) {
            reading = true;
            RBA_API.log("card read: no card.entry for devices " + devices);
            return;
        }
        boolean bad = entry.startsWith("bad");
        String[] kind = ENTRIES.get(bad ? entry.substring(3) : entry);
        source = kind[1];
        track1 = bad ? null : file.getProperty("card.track1");
        track2 = bad ? null : file.getProperty("card.track2");
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        res.put(PARAMETER_ID.P23_RES_EXIT_TYPE, bad ? "1" : "0");
        res.put(PARAMETER_ID.P23_RES_CARD_SOURCE, source);
        res.put(PARAMETER_ID.P23_RES_TRACK1, or(track1, ""));
        res.put(PARAMETER_ID.P23_RES_TRACK2, or(track2, ""));
        // With encryption on, track 3 carries the mag-swipe information: KSN, format (4: tracks 1
        // and 2), length and the encrypted tracks, separated by ':'.
        String encrypted = file.getProperty("card.encryptedTrack", "");
        String track3 = "0".equals(file.getProperty("card.encryption", "0")) ? file.getProperty("card.track3", "")
                : file.getProperty("card.ksn", "") + ":4:" + encrypted.length() / 2 + ":" + encrypted;
        res.put(PARAMETER_ID.P23_RES_TRACK3, bad ? "" : track3);
        if (source.equals("S")) {
            chip = "I";
            emv = "";
            send(MESSAGE_ID.M09_SET_ALLOWED_PAYMENT, "P09_", cardStatus("I"), null, answerMs);
        }
        send(MESSAGE_ID.M23_CARD_READ, "P23_", res, null, answerMs);
        if (bad && source.equals("S")) {
            removeCard();
        } else if (source.equals("C") && !bad) {
            // A contactless card runs its EMV steps at once, with the amount already given.
            preparation();
        }
    }

    private Map<PARAMETER_ID, String> cardStatus(String status) {
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        res.put(PARAMETER_ID.P09_RES_CARD_STATUS, status);
        res.put(PARAMETER_ID.P09_RES_CARD_TYPE, "");
        return res;
    }

    /** The customer takes the card out card.removeMs after the terminal is done with it. */
    private void removeCard() {
        RBA_API.later(Long.parseLong(file.getProperty("card.removeMs", "1000")), () -> {
            synchronized (this) {
                if (!chip.equals("I")) {
                    return;
                }
                chip = "R";
            }
            RBA_API.deliver(MESSAGE_ID.M09_SET_ALLOWED_PAYMENT, "P09_", cardStatus("R"), null);
        });
    }

    /** Card data read from the chip (M33.02), then a stop if the host asked to suspend at H. */
    private void preparation() {
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        res.put(PARAMETER_ID.P33_02_RES_STATUS, "00");
        send(MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE, "P33_02_", res, entries(cardTags()), answerMs);
        emvStep = "H";
        amountSincePrep = false;
        if (source.equals("C")) {
            authorizationRequest(false);
        } else if (suspendSteps.contains("H")) {
            emv = "suspended";
            send(MESSAGE_ID.M33_01_EMV_STATUS, "P33_01_", emvStatus(), null, answerMs);
        } else {
            emv = "amount";
        }
    }

    /** The first cryptogram goes to the host: an ARQC (9F27 80, unless emv.9F27 says), or an AAC (00). */
    private void authorizationRequest(boolean aac) {
        emv = "online";
        emvStep = "S";
        Map<String, byte[]> tags = cardTags();
        tags.putAll(transactionTags());
        tags.put("9F27", aac ? new byte[] {0} : tags.getOrDefault("9F27", new byte[] {(byte) 0x80}));
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        res.put(PARAMETER_ID.P33_03_REQ_STATUS, "00");
        send(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST, "P33_03_", res, entries(tags), answerMs);
    }

    /** The card's answer to the host's response: approved when the host's 8A is "00". */
    private void confirmation(List<byte[]> hostTags) {
        String code = "Z3";
        for (byte[] tag : hostTags) {
            if (tagOf(tag) == 0x8A) {
                code = new String(tag, 4, tag.length - 4, StandardCharsets.US_ASCII);
            }
        }
        boolean approved = code.equals("00");
        Map<String, byte[]> tags = new LinkedHashMap<>();
        tags.put("8A", code.getBytes(StandardCharsets.US_ASCII));
        tags.put("9F27", new byte[] {(byte) (approved ? 0x40 : 0x00)});
        tags.put("1003", (approved ? "A" : "D").getBytes(StandardCharsets.US_ASCII));
        tags.put("1005", emvTxnType().getBytes(StandardCharsets.US_ASCII));
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        res.put(PARAMETER_ID.P33_05_RES_STATUS, "00");
        send(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION, "P33_05_", res, entries(tags), answerMs);
        emvEnd(approved ? "A" : "D");
    }

    private void emvEnd(String outcome) {
        emv = "done";
        emvStep = "T";
        result = outcome;
        removeCard();
    }

    private Map<PARAMETER_ID, String> emvStatus() {
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        for (PARAMETER_ID p : PARAMETER_ID.values()) {
            if (p.name().startsWith("P33_01_RES_F")) {
                res.put(p, "-");
            }
        }
        res.put(PARAMETER_ID.P33_01_RES_STATUS, "00");
        res.put(PARAMETER_ID.P33_01_RES_TRANSACTION_CODE, emvTxnType());
        res.put(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD, chip);
        res.put(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED, emv.isEmpty() ? "-" : "S");
        res.put(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED, emv.equals("done") ? result : "-");
        res.put(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED, emv.equals("suspended") ? "1" : "-");
        res.put(PARAMETER_ID.P33_01_RES_F28_CURRENT_EMV_STEP, emvStep);
        return res;
    }

    private String emvTxnType() {
        return txnType != null && (txnType.equals("03") || txnType.equals("04")) ? "01" : "00";
    }

    /** What the chip holds: derived from the tracks, plus the file's emv.TAG values. */
    private Map<String, byte[]> cardTags() {
        Map<String, byte[]> tags = new LinkedHashMap<>();
        String[] t2 = track2();
        if (t2 != null) {
            tags.put("5A", hex(padF(t2[0])));
            tags.put("57", hex(padF(t2[0] + "D" + t2[1] + t2[2] + t2[3].replaceAll("[^0-9]", ""))));
            YearMonth expiry = YearMonth.of(2000 + Integer.parseInt(t2[1].substring(0, 2)), Integer.parseInt(t2[1].substring(2, 4)));
            tags.put("5F24", hex(t2[1] + String.format("%02d", expiry.lengthOfMonth())));
            tags.put("5F30", hex("0" + t2[2]));
        }
        String name = name();
        if (name != null) {
            tags.put("5F20", name.getBytes(StandardCharsets.US_ASCII));
        }
        if (capabilities != null) {
            tags.put("9F33", capabilities);
        }
        for (String key : file.stringPropertyNames()) {
            if (key.startsWith("emv.")) {
                tags.put(key.substring(4).toUpperCase(), hex(file.getProperty(key)));
            }
        }
        return tags;
    }

    /** Amounts, currency (configuration 7.44: 0 US, 1 Canada), type, date and entry mode. */
    private Map<String, byte[]> transactionTags() {
        Map<String, byte[]> tags = new LinkedHashMap<>();
        tags.put("9F02", hex(String.format("%012d", Long.parseLong(or(amount, "0")))));
        tags.put("9F03", hex(String.format("%012d", Long.parseLong(or(cashback, "0")))));
        tags.put("5F2A", hex("1".equals(config.get("7.44")) ? "0124" : "0840"));
        tags.put("9C", hex(emvTxnType().equals("01") ? "20" : "00"));
        LocalDateTime now = LocalDateTime.now();
        tags.put("9A", hex(now.format(DateTimeFormatter.ofPattern("yyMMdd"))));
        tags.put("9F21", hex(now.format(DateTimeFormatter.ofPattern("HHmmss"))));
        tags.put("9F39", hex(source.equals("C") ? "07" : "05"));
        tags.put("1005", emvTxnType().getBytes(StandardCharsets.US_ASCII));
        return tags;
    }

    /** Track 2 as PAN, YYMM, service code and the rest; null without a card. */
    private String[] track2() {
        if (track2 == null || track2.isEmpty()) {
            return null;
        }
        String t = track2.replaceAll("^;|\\?$", "");
        int sep = t.indexOf('=') >= 0 ? t.indexOf('=') : t.toUpperCase().indexOf('D');
        if (sep < 0 || t.length() < sep + 8) {
            return null;
        }
        return new String[] {t.substring(0, sep), t.substring(sep + 1, sep + 5), t.substring(sep + 5, sep + 8), t.substring(sep + 8)};
    }

    /** The cardholder name field of track 1 ("%B" PAN "^" NAME "^" ...). */
    private String name() {
        if (track1 == null) {
            return null;
        }
        String[] fields = track1.split("\\^");
        return fields.length > 2 ? fields[1].trim() : null;
    }

    /** Variables: the card's on demand, the signature in pieces, else what was set or given. */
    private String variable(String id) {
        String[] t2 = track2();
        String signature = file.getProperty("signature");
        switch (id) {
            case "398":
            case "401":
                return t2 == null ? null : t2[0];
            case "400":
            case "403":
                return t2 == null ? null : t2[1];
            case "394":
            case "413":
                return t2 == null ? null : t2[2];
            case "399":
            case "402":
                return name();
            case "404":
                // The format code: the letter after the start sentinel of track 1.
                return track1 == null || track1.length() < 2 ? null : track1.substring(1, 2);
            case "406":
                return track1;
            case "407":
                return track2;
            case "395":
            case "414":
                return file.getProperty("card.encryption", "0");
            case "000712":
                return signature == null ? null : Integer.toString((signature.length() + SIGNATURE_PIECE - 1) / SIGNATURE_PIECE);
            default:
                if (signature != null && id.matches("70\\d+")) {
                    int start = Integer.parseInt(id.substring(2)) * SIGNATURE_PIECE;
                    return start < signature.length() ? signature.substring(start, Math.min(signature.length(), start + SIGNATURE_PIECE)) : null;
                }
                return vars.get(id);
        }
    }

    /**
     * MAC of the Base64 data: the session key is decrypted under the master key mac.key.INDEX
     * (triple DES), then DES CBC-MAC, with a triple DES last block for a double-length key.
     */
    private String mac(String index, String encryptedKey, String data) {
        String master = file.getProperty("mac.key." + index);
        if (master == null || encryptedKey == null || data == null) {
            return null;
        }
        try {
            Cipher des3 = Cipher.getInstance("DESede/ECB/NoPadding");
            des3.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24(hex(master)), "DESede"));
            byte[] session = des3.doFinal(hex(encryptedKey));
            byte[] message = Base64.getDecoder().decode(data);
            byte[] padded = Arrays.copyOf(message, (message.length + 7) / 8 * 8);
            Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(session, 8), "DES"), new IvParameterSpec(new byte[8]));
            byte[] chain = des.doFinal(padded);
            byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
            if (session.length == 16) {
                // Decrypt with the second key, encrypt with the first: single DES E(K1, D(K2, x)).
                Cipher d2 = Cipher.getInstance("DES/ECB/NoPadding");
                d2.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(session, 8, 16), "DES"));
                Cipher e1 = Cipher.getInstance("DES/ECB/NoPadding");
                e1.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(session, 8), "DES"));
                last = e1.doFinal(d2.doFinal(last));
            }
            return hexString(last);
        } catch (Exception e) {
            RBA_API.log("MAC failed: " + e);
            return null;
        }
    }

    /** A DES key of 8, 16 or 24 bytes as the 24-byte triple DES key K1 K2 K3 (K3 = K1 when absent). */
    private static byte[] key24(byte[] k) {
        byte[] key = new byte[24];
        for (int i = 0; i < 24; i++) {
            key[i] = k[k.length == 24 ? i : k.length == 8 ? i % 8 : i % 16];
        }
        return key;
    }

    /** Stores the file under its terminal name in files.dir (next to the terminal file). */
    private ERROR_ID fileWrite(String source, String target) {
        Map<PARAMETER_ID, String> res = new EnumMap<>(PARAMETER_ID.class);
        try {
            byte[] content = Files.readAllBytes(Path.of(source));
            String dir = file.getProperty("files.dir");
            if (dir != null) {
                Path to = folder.toPath().resolve(dir).resolve(target.replaceAll("^[/\\\\]+", "").replace("..", "_"));
                Files.createDirectories(to.getParent());
                Files.write(to, content);
            }
            res.put(PARAMETER_ID.P62_RES_STATUS, "0");
            res.put(PARAMETER_ID.P62_RES_FILE_LENGTH, Integer.toString(content.length));
            RBA_API.respond("P62_", res, null, null);
            if (target.toUpperCase().endsWith(".TGZ")) {
                // Firmware: the terminal installs it and restarts by itself, as after M97, then runs
                // the application version firmware.version (configuration 91.5) when the file gives one.
                config.put("91.5", file.getProperty("firmware.version", config.get("91.5")));
                RBA_API.later(200, this::reboot);
            }
            return ERROR_ID.RESULT_SUCCESS;
        } catch (IOException | RuntimeException e) {
            RBA_API.log("file write failed: " + e);
            res.put(PARAMETER_ID.P62_RES_STATUS, "2");
            RBA_API.respond("P62_", res, null, null);
            return ERROR_ID.RESULT_ERROR_FILE_OPERATION;
        }
    }

    /** Goes down, and answers no Connect for reboot.seconds. */
    private void reboot() {
        synchronized (this) {
            offlineUntil = System.currentTimeMillis() + 1000 * Long.parseLong(file.getProperty("reboot.seconds", "20"));
            form = "";
            emv = "";
            reading = false;
        }
        RBA_API.linkDown();
    }

    private void send(MESSAGE_ID msgId, String prefix, Map<PARAMETER_ID, String> values, List<byte[]> tags, long delayMs) {
        if (msgId != MESSAGE_ID.M09_SET_ALLOWED_PAYMENT) {
            reading = false;
        }
        RBA_API.later(delayMs, () -> RBA_API.deliver(msgId, prefix, values, tags));
    }

    /** The next of the comma-separated answers under key; the last one repeats. */
    private String next(String key) {
        String value = file.getProperty(key);
        if (value == null) {
            return null;
        }
        String[] answers = value.split(",", -1);
        int at = used.getOrDefault(key, 0);
        used.put(key, Math.min(at + 1, answers.length - 1));
        return answers[at];
    }

    private static String one(Map<PARAMETER_ID, List<String>> req, PARAMETER_ID id) {
        List<String> values = req.get(id);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    private static List<String> all(Map<PARAMETER_ID, List<String>> req, PARAMETER_ID id) {
        return req.getOrDefault(id, new ArrayList<>());
    }

    private static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }

    private static String padF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hexString(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xff));
        }
        return s.toString();
    }

    private static List<byte[]> entries(Map<String, byte[]> tags) {
        List<byte[]> list = new ArrayList<>();
        tags.forEach((tag, value) -> list.add(tagEntry(Integer.parseInt(tag, 16), value)));
        return list;
    }

    /** A tag list entry: 4 bytes of tag id, then the value. */
    static byte[] tagEntry(int tag, byte[] value) {
        byte[] entry = new byte[4 + value.length];
        entry[0] = (byte) (tag >>> 24);
        entry[1] = (byte) (tag >>> 16);
        entry[2] = (byte) (tag >>> 8);
        entry[3] = (byte) tag;
        System.arraycopy(value, 0, entry, 4, value.length);
        return entry;
    }

    static int tagOf(byte[] entry) {
        return ((entry[0] & 0xff) << 24) | ((entry[1] & 0xff) << 16) | ((entry[2] & 0xff) << 8) | (entry[3] & 0xff);
    }
}
