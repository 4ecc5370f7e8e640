/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: it plays
 * one reader from a file the tester writes, named by the system property rua.reader.file (format in README.md,
 * samples in stubs/readers/). Without that file no reader is found. Answers come on the stand-in's own thread. */
package com.roam.roamreaderunifiedapi;

import android.content.Context;

import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.LanguageCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.constants.ResponseType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.Device;
import com.roam.roamreaderunifiedapi.data.FileVersionInfo;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import com.roam.roamreaderunifiedapi.data.ReaderVersionInfo;
import com.roam.roamreaderunifiedapi.utils.HexUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The reader itself: its link, its memory (EMV applications, keys, DOLs, counters) and the card the file puts
 * in front of it. Every call is carried out in order on one thread, which also makes every callback.
 */
class StandInReader implements DeviceManager, ConfigurationManager, TransactionManager {
    static final String FILE_PROPERTY = "rua.reader.file";

    /** EMV tag of each data element the reader can put into EMVTLVData, in the order it writes them. */
    private static final Map<Parameter, String> TAGS = new LinkedHashMap<>();
    static {
        String[] pairs = {"ApplicationIdentifier 4F", "DedicatedFileName 84", "PAN 5A", "ApplicationPANSequenceNumber 5F34",
            "CardExpDate 5F24", "CardHolderName 5F20", "Track2Data 57", "ApplicationInterchangeProfile 82",
            "CardholderVerificationMethodList 8E", "ApplicationTransactionCounter 9F36", "ApplicationCryptogram 9F26",
            "CryptogramInformationData 9F27", "IssuerApplicationData 9F10", "UnpredictableNumber 9F37",
            "TerminalVerificationResults 95", "TransactionStatusInformation 9B", "CardholderVerificationMethodResult 9F34",
            "AmountAuthorizedNumeric 9F02", "AmountOtherNumeric 9F03", "TransactionCurrencyCode 5F2A",
            "TransactionCurrencyExponent 5F36", "TerminalCountryCode 9F1A", "TransactionDate 9A", "TransactionTime 9F21",
            "TransactionType 9C", "TerminalCapabilities 9F33", "AdditionalTerminalCapabilities 9F40", "TerminalType 9F35",
            "TerminalApplicationVersionNumber 9F09", "TerminalIdentification 9F1C", "InterfaceDeviceSerialNumber 9F1E",
            "TransactionSequenceCounter 9F41", "POSEntryMode 9F39", "AuthorizationResponseCode 8A",
            "IssuerAuthenticationData 91"};
        for (String pair : pairs) {
            String[] p = pair.split(" ");
            TAGS.put(Parameter.valueOf(p[0]), p[1]);
        }
    }

    /** Authorisation response codes (hex of ASCII) with which the card approves online: "00", "10", "11". */
    private static final List<String> APPROVALS = List.of("3030", "3130", "3131");

    private final DeviceType type;
    private volatile Thread readerThread;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        readerThread = new Thread(r, "rua-reader");
        readerThread.setDaemon(true);
        return readerThread;
    });
    private final SecureRandom random = new SecureRandom();

    // The reader's memory, kept while the process lives, as a reader keeps it in flash.
    private final List<ApplicationIdentifier> contactAids = new ArrayList<>();
    private final List<ApplicationIdentifier> contactlessAids = new ArrayList<>();
    private final List<PublicKey> keys = new ArrayList<>();
    private final Map<String, List<Parameter>> dols = new HashMap<>();
    private boolean contactlessEnabled = true;
    private int commandTimeoutSeconds = 60;
    private int powerOns, totalSwipes, badSwipes, fallbackSwipes, chipInsertions, transactionCounter;

    // The link.
    private volatile Device active;
    private DeviceStatusHandler statusHandler;
    private boolean connected;
    private boolean searching;
    private AudioJackPairingListener pairingListener;

    // The transaction: the command that waits for a card, and the card once it is read.
    private DeviceResponseHandler waitingHandler;
    private ScheduledFuture<?> waitingTimeout;
    private final Map<Parameter, Object> terminal = new EnumMap<>(Parameter.class);
    private Properties card;
    private String entry;
    private List<String> cardAids = Collections.emptyList();
    private String selectedAid;
    private boolean firstCryptogramDone;

    StandInReader(DeviceType type) {
        this.type = type;
    }

    /** The reader file as it is now, or null when the property names none or it can't be read. */
    private static Properties readerFile() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        Properties file = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            file.load(in);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private static CommunicationType connection(Properties file) {
        switch (file.getProperty("reader.connection", "usb").trim().toLowerCase()) {
            case "bluetooth": return CommunicationType.Bluetooth;
            case "audio": return CommunicationType.AudioJack;
            default: return CommunicationType.Usb;
        }
    }

    private void run(Runnable task) {
        thread.execute(task);
    }

    // ---- DeviceManager ----

    @Override
    public DeviceType getType() {
        return type;
    }

    @Override
    public boolean initialize(Context context, final DeviceStatusHandler handler) {
        final Device device = active;
        if (device == null || handler == null) {
            return false;
        }
        run(() -> {
            statusHandler = handler;
            Properties file = readerFile();
            if (file == null || connection(file) != device.getConnectionType()) {
                handler.onError("No reader on " + device.getConnectionType().name());
            } else if (file.getProperty("error.connect") != null) {
                handler.onError(file.getProperty("error.connect"));
            } else {
                connected = true;
                powerOns++;
                handler.onConnected();
            }
        });
        return true;
    }

    /**
     * Closes the link; onDisconnected follows. Called from one of the stand-in's own callbacks it acts at once, as
     * the caller may wait for onDisconnected there.
     */
    @Override
    public boolean release() {
        Runnable close = () -> {
            endTransaction();
            connected = false;
            if (statusHandler != null) {
                DeviceStatusHandler handler = statusHandler;
                statusHandler = null;
                handler.onDisconnected();
            }
        };
        if (Thread.currentThread() == readerThread) {
            close.run();
        } else {
            run(close);
        }
        return true;
    }

    @Override
    public ConfigurationManager getConfigurationManager() {
        return this;
    }

    @Override
    public TransactionManager getTransactionManager() {
        return this;
    }

    @Override
    public void searchDevices(Context context, final boolean includeAudioJack, final SearchListener listener) {
        run(() -> {
            searching = true;
            Properties file = readerFile();
            if (file != null && (includeAudioJack || connection(file) != CommunicationType.AudioJack)) {
                String name = file.getProperty("reader.name", "RP457c");
                listener.onDeviceDiscovered(new Device(type, connection(file), name,
                        file.getProperty("reader.id", file.getProperty("reader.serial", "0001"))));
            }
            if (searching) {
                searching = false;
                listener.onDiscoveryComplete();
            }
        });
    }

    @Override
    public void cancelSearch() {
        run(() -> searching = false);
    }

    @Override
    public void requestPairing(final AudioJackPairingListener listener) {
        run(() -> {
            Properties file = readerFile();
            if (!connected || file == null || "unsupported".equals(file.getProperty("reader.pairing"))) {
                listener.onPairNotSupported();
            } else {
                pairingListener = listener;
                listener.onPairConfirmation(file.getProperty("reader.passkey", "123456"), "");
            }
        });
    }

    @Override
    public void confirmPairing(final boolean confirmed) {
        run(() -> {
            AudioJackPairingListener listener = pairingListener;
            pairingListener = null;
            if (listener == null) {
                return;
            }
            Properties file = readerFile();
            if (confirmed && file != null && !"fail".equals(file.getProperty("reader.pairing"))) {
                listener.onPairSucceeded();
            } else {
                listener.onPairFailed();
            }
        });
    }

    @Override
    public void getBatteryStatus(final DeviceResponseHandler handler) {
        run(() -> {
            Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
            Properties file = readerFile();
            data.put(Parameter.BatteryLevel, Integer.valueOf(file == null ? "0" : file.getProperty("battery.level", "100").trim()));
            answer(Command.BatteryInfo, handler, data);
        });
    }

    @Override
    public void getDeviceStatistics(final DeviceResponseHandler handler) {
        run(() -> {
            Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
            data.put(Parameter.SystemCountPowerON, powerOns);
            data.put(Parameter.SystemCountTotalSwipes, totalSwipes);
            data.put(Parameter.SystemCountBadSwipes, badSwipes);
            data.put(Parameter.SystemCountFallbackSwipes, fallbackSwipes);
            data.put(Parameter.SystemCountChipInsertions, chipInsertions);
            answer(Command.DeviceStatistics, handler, data);
        });
    }

    // ---- ConfigurationManager ----

    @Override
    public boolean activateDevice(Device device) {
        if (device == null) {
            return false;
        }
        active = device;
        return true;
    }

    @Override
    public void setCommandTimeout(final int seconds) {
        run(() -> commandTimeoutSeconds = seconds);
    }

    @Override
    public void setUserInterfaceOptions(int timeout, LanguageCode language, byte pinPadOptions, byte backlightControl,
            final DeviceResponseHandler handler) {
        // Timeout, language, PIN pad and backlight options are all ignored here, and only success
        // (or the error the file names) comes back. The real SDK sends these settings to the
        // reader.
        run(() -> answer(Command.ConfigureUserInterfaceOptions, handler, null));
    }

    @Override
    public void configureContactlessTransactionOptions(boolean cvmSupported, boolean amexSupported,
            boolean enableCryptogram17, boolean enableOnlineCryptogram, boolean enableOnline, boolean enableMagStripe,
            boolean enableMagChip, boolean enableQVSDC, boolean enableMSD, boolean dpasEmvSupported,
            boolean dpasMsrSupported, int outcomeDisplayTime, final DeviceResponseHandler handler) {
        // None of the contactless options is kept in this stub, so they change nothing about how a
        // contactless card is read in startTransaction. The real SDK configures the reader with
        // them.
        run(() -> answer(Command.ConfigureContactlessTransaction, handler, null));
    }

    private void storeDol(final String name, final List<Parameter> dol, final Command command,
            final DeviceResponseHandler handler) {
        run(() -> {
            dols.put(name, dol == null ? null : new ArrayList<>(dol));
            if (handler != null) {
                answer(command, handler, null);
            }
        });
    }

    @Override
    public void setAmountDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        storeDol("Amount", dol, Command.ConfigureAmountDOLData, handler);
    }

    @Override
    public void setOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        storeDol("Online", dol, Command.ConfigureOnlineDOLData, handler);
    }

    @Override
    public void setResponseDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        storeDol("Response", dol, Command.ConfigureResponseDOLData, handler);
    }

    @Override
    public void setContactlessOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        storeDol("ContactlessOnline", dol, Command.ConfigureContactlessOnlineDOLData, handler);
    }

    @Override
    public void setContactlessResponseDOL(List<Parameter> dol, DeviceResponseHandler handler) {
        storeDol("ContactlessResponse", dol, Command.ConfigureContactlessResponseDOLData, handler);
    }

    @Override
    public void setExpectedAmountDOL(List<Parameter> dol) {
        storeDol("ExpectedAmount", dol, null, null);
    }

    @Override
    public void setExpectedOnlineDOL(List<Parameter> dol) {
        storeDol("ExpectedOnline", dol, null, null);
    }

    @Override
    public void setExpectedResponseDOL(List<Parameter> dol) {
        storeDol("ExpectedResponse", dol, null, null);
    }

    @Override
    public void setExpectedContactlessOnlineDOL(List<Parameter> dol) {
        storeDol("ExpectedContactlessOnline", dol, null, null);
    }

    @Override
    public void setExpectedContactlessResponseDOL(List<Parameter> dol) {
        storeDol("ExpectedContactlessResponse", dol, null, null);
    }

    @Override
    public void clearAIDSList(final DeviceResponseHandler handler) {
        run(() -> {
            if (answer(Command.ClearAIDsList, handler, null)) {
                contactAids.clear();
                contactlessAids.clear();
            }
        });
    }

    @Override
    public void submitAIDList(final Set<ApplicationIdentifier> aids, final DeviceResponseHandler handler) {
        run(() -> {
            if (answer(Command.SubmitAIDsList, handler, null)) {
                contactAids.addAll(aids);
            }
        });
    }

    @Override
    public void submitContactlessAIDList(final Set<ApplicationIdentifier> aids, final DeviceResponseHandler handler) {
        run(() -> {
            if (answer(Command.SubmitContactlessAIDsList, handler, null)) {
                contactlessAids.addAll(aids);
            }
        });
    }

    @Override
    public void clearPublicKeys(final DeviceResponseHandler handler) {
        run(() -> {
            if (answer(Command.ClearPublicKeys, handler, null)) {
                keys.clear();
            }
        });
    }

    @Override
    public void submitPublicKey(final PublicKey key, final DeviceResponseHandler handler) {
        run(() -> {
            if (answer(Command.SubmitPublicKey, handler, null)) {
                keys.removeIf(k -> k.getRID().equalsIgnoreCase(key.getRID()) && k.getIndex().equalsIgnoreCase(key.getIndex()));
                keys.add(key);
            }
        });
    }

    @Override
    public void enableContactless(final DeviceResponseHandler handler) {
        run(() -> {
            if (answer(Command.EnableContactless, handler, null)) {
                contactlessEnabled = true;
            }
        });
    }

    @Override
    public void disableContactless(final DeviceResponseHandler handler) {
        run(() -> {
            if (answer(Command.DisableContactless, handler, null)) {
                contactlessEnabled = false;
            }
        });
    }

    @Override
    public void getDeviceCapabilities(final DeviceResponseHandler handler) {
        run(() -> {
            Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
            Properties file = readerFile();
            if (file != null) {
                data.put(Parameter.InterfaceDeviceSerialNumber, file.getProperty("reader.serial", "00000001"));
            }
            answer(Command.ReadCapabilities, handler, data);
        });
    }

    @Override
    public void readVersion(final DeviceResponseHandler handler) {
        run(() -> {
            Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
            Properties file = readerFile();
            if (file != null) {
                List<FileVersionInfo> userFiles = new ArrayList<>();
                for (String version : list(file.getProperty("reader.firmware", "1.0:A"))) {
                    userFiles.add(fileVersion(version));
                }
                String serial = file.getProperty("reader.serial", "00000001");
                data.put(Parameter.ReaderVersionInfo, new ReaderVersionInfo(file.getProperty("reader.productSerial", serial),
                        file.getProperty("reader.kernel", "EMV 4.3"), file.getProperty("reader.mac"), userFiles,
                        fileVersion(file.getProperty("reader.control", "1.0:A"))));
            }
            answer(Command.ReadVersion, handler, data);
        });
    }

    private static FileVersionInfo fileVersion(String versionAndFlag) {
        String[] parts = versionAndFlag.split(":", 2);
        return new FileVersionInfo(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
    }

    private static List<String> list(String commaSeparated) {
        List<String> items = new ArrayList<>();
        if (commaSeparated != null) {
            for (String item : commaSeparated.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    // ---- TransactionManager ----

    @Override
    public void sendCommand(Map<Parameter, Object> command, final DeviceResponseHandler handler) {
        final Map<Parameter, Object> copy = new EnumMap<>(Parameter.class);
        copy.putAll(command);
        run(() -> carryOut(copy, handler));
    }

    @Override
    public void cancelLastCommand() {
        run(() -> {
            if (waitingHandler != null) {
                DeviceResponseHandler handler = waitingHandler;
                stopWaiting();
                fail(Command.EMVStartTransaction, handler, ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand);
            }
        });
    }

    private void carryOut(Map<Parameter, Object> command, DeviceResponseHandler handler) {
        Command name = (Command) command.get(Parameter.Command);
        if (name == null) {
            return;
        }
        switch (name) {
            case EMVStartTransaction:
                startTransaction(command, handler);
                break;
            case EMVFinalApplicationSelection:
                selectApplication((String) command.get(Parameter.ApplicationIdentifier), handler);
                break;
            case EMVTransactionData:
                firstCryptogram(command, handler);
                break;
            case EMVCompleteTransaction:
                secondCryptogram(command, handler);
                break;
            case EMVTransactionStop:
                if (waitingHandler != null) {
                    DeviceResponseHandler waiting = waitingHandler;
                    stopWaiting();
                    fail(Command.EMVStartTransaction, waiting, ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand);
                }
                if ("chip".equals(entry)) {
                    handler.onProgress(ProgressMessage.PleaseRemoveCard, null);
                }
                endTransaction();
                answer(Command.EMVTransactionStop, handler, null);
                break;
            default:
                fail(name, handler, ErrorCode.InvalidParameters);
                break;
        }
    }

    /**
     * Reads the card the file puts in front of the reader. P2Field turns interfaces off (01 chip, 0A contactless,
     * 04 swipe); a card on an interface that is off, or no card, is waited for until a cancel, a stop or the
     * command timeout.
     */
    private void startTransaction(Map<Parameter, Object> command, final DeviceResponseHandler handler) {
        if (!connected || waitingHandler != null) {
            fail(Command.EMVStartTransaction, handler, connected ? ErrorCode.ReaderInterrupted : ErrorCode.CardReaderNotConnected);
            return;
        }
        endTransaction();
        terminal.putAll(command);
        Properties file = readerFile();
        card = file == null ? new Properties() : file;
        String mode = card.getProperty("card.entry", "none").trim().toLowerCase();
        int off = hexByte((String) command.get(Parameter.P2Field));
        boolean accepted = ("swipe".equals(mode) && (off & 0x04) == 0)
                || ("chip".equals(mode) && (off & 0x01) == 0)
                || ("contactless".equals(mode) && (off & 0x0A) == 0 && contactlessEnabled);
        waitingHandler = handler;
        waitingTimeout = thread.schedule(() -> {
            if (waitingHandler == handler) {
                stopWaiting();
                fail(Command.EMVStartTransaction, handler, ErrorCode.TimeoutExpired);
            }
        }, commandTimeoutSeconds, TimeUnit.SECONDS);
        if (accepted) {
            long delay = Long.parseLong(card.getProperty("card.delay", "0").trim());
            thread.schedule(() -> {
                if (waitingHandler == handler) {
                    stopWaiting();
                    entry = mode;
                    presentCard(handler);
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    private static int hexByte(String hex) {
        try {
            return hex == null ? 0 : Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void stopWaiting() {
        waitingHandler = null;
        if (waitingTimeout != null) {
            waitingTimeout.cancel(false);
            waitingTimeout = null;
        }
    }

    private void endTransaction() {
        stopWaiting();
        terminal.clear();
        card = null;
        entry = null;
        cardAids = Collections.emptyList();
        selectedAid = null;
        firstCryptogramDone = false;
    }

    private void presentCard(DeviceResponseHandler handler) {
        String defaultProgress = "swipe".equals(entry) ? "SwipeDetected" : "chip".equals(entry) ? "CardInserted" : "";
        for (String message : list(card.getProperty("card.progress", defaultProgress))) {
            ProgressMessage progress = ProgressMessage.valueOf(message);
            badSwipes += progress == ProgressMessage.SwipeErrorReswipeMagStripe ? 1 : 0;
            fallbackSwipes += progress == ProgressMessage.ICCErrorSwipeCard && "swipe".equals(entry) ? 1 : 0;
            handler.onProgress(progress, null);
        }
        if ("chip".equals(entry)) {
            chipInsertions++;
        } else if ("swipe".equals(entry)) {
            totalSwipes++;
        }
        if (errorFor(Command.EMVStartTransaction) != null) {
            answer(Command.EMVStartTransaction, handler, null);
            return;
        }
        Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
        if ("chip".equals(entry)) {
            // The reader's applications: those submitted, and those the file says it already holds.
            List<String> supportedAids = list(card.getProperty("reader.aids"));
            for (ApplicationIdentifier supported : contactAids) {
                supportedAids.add(supported.getAID());
            }
            cardAids = new ArrayList<>();
            for (String aid : list(card.getProperty("card.aids", "A0000000031010"))) {
                String id = aid.split(":", 2)[0].trim();
                for (String supported : supportedAids) {
                    if (id.toUpperCase().startsWith(supported.toUpperCase())) {
                        cardAids.add(aid);
                        break;
                    }
                }
            }
            if (cardAids.isEmpty()) {
                fail(Command.EMVStartTransaction, handler, ErrorCode.NoMutuallySupportedAIDs);
            } else if (cardAids.size() > 1) {
                List<ApplicationIdentifier> choices = new ArrayList<>();
                for (String aid : cardAids) {
                    String[] idAndLabel = aid.split(":", 2);
                    String id = idAndLabel[0].trim();
                    ApplicationIdentifier choice = new ApplicationIdentifier(id.substring(0, Math.min(10, id.length())),
                            id.substring(Math.min(10, id.length())), null, null, null, null);
                    choice.setApplicationLabel(idAndLabel.length > 1 ? idAndLabel[1].trim() : null);
                    choices.add(choice);
                }
                data.put(Parameter.ResponseType, ResponseType.LIST_OF_AIDS);
                data.put(Parameter.ListOfApplicationIdentifiers, choices);
                answer(Command.EMVStartTransaction, handler, data);
            } else {
                selectApplication(Command.EMVStartTransaction, cardAids.get(0).split(":", 2)[0].trim(), handler);
            }
            return;
        }
        putCardData(data);
        if ("swipe".equals(entry)) {
            data.put(Parameter.ResponseType, ResponseType.MAGNETIC_CARD_DATA);
            data.put(Parameter.CardType, CardType.MagneticStripe);
            data.put(Parameter.Track1Data, HexUtils.convertASCII2HexaDecimal(track1()));
        } else {
            data.put(Parameter.ResponseType, ResponseType.CONTACTLESS_ONLINE_DOL);
            data.put(Parameter.CardType, CardType.ContactlessEMV);
            selectedAid = list(card.getProperty("card.aids", "A0000000031010")).get(0).split(":", 2)[0].trim();
            generateCryptogram(card.getProperty("card.cryptogram", "ARQC"), "07", data);
            putTlvData(data, "ContactlessOnline");
        }
        answer(Command.EMVStartTransaction, handler, data);
    }

    private void selectApplication(String aid, DeviceResponseHandler handler) {
        selectApplication(Command.EMVFinalApplicationSelection, aid, handler);
    }

    private void selectApplication(Command command, String aid, DeviceResponseHandler handler) {
        boolean offered = false;
        for (String cardAid : cardAids) {
            offered |= aid != null && cardAid.split(":", 2)[0].trim().equalsIgnoreCase(aid);
        }
        if (!offered) {
            fail(command, handler, ErrorCode.AIDNotInListOfMutuallySupportedAIDs);
            return;
        }
        selectedAid = aid;
        Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
        putCardData(data);
        data.put(Parameter.ResponseType, ResponseType.CONTACT_AMOUNT_DOL);
        data.put(Parameter.CardType, CardType.ContactEMV);
        data.put(Parameter.ApplicationIdentifier, aid);
        putTlvData(data, "Amount");
        answer(command, handler, data);
    }

    /** First GENERATE AC: the card answers with the cryptogram the file names (ARQC unless told). */
    private void firstCryptogram(Map<Parameter, Object> command, DeviceResponseHandler handler) {
        if (selectedAid == null || !"chip".equals(entry)) {
            fail(Command.EMVTransactionData, handler, ErrorCode.NonEMVCardOrCardError);
            return;
        }
        terminal.putAll(command);
        Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
        generateCryptogram(card.getProperty("card.cryptogram", "ARQC"), "05", data);
        data.put(Parameter.CardholderVerificationMethodResult, card.getProperty("card.cvmResult", "1F0302"));
        putTlvData(data, "Online");
        firstCryptogramDone = answer(Command.EMVTransactionData, handler, data);
    }

    /** Second GENERATE AC: TC when the host approved online, AAC otherwise, unless the file names one. */
    private void secondCryptogram(Map<Parameter, Object> command, DeviceResponseHandler handler) {
        if (!firstCryptogramDone) {
            fail(Command.EMVCompleteTransaction, handler, ErrorCode.NonEMVCardOrCardError);
            return;
        }
        terminal.putAll(command);
        boolean approved = "01".equals(command.get(Parameter.ResultofOnlineProcess))
                && APPROVALS.contains(String.valueOf(command.get(Parameter.AuthorizationResponseCode)).toUpperCase());
        Map<Parameter, Object> data = new EnumMap<>(Parameter.class);
        generateCryptogram(card.getProperty("card.secondCryptogram", approved ? "TC" : "AAC"), "05", data);
        putTlvData(data, "Response");
        answer(Command.EMVCompleteTransaction, handler, data);
    }

    /**
     * Card data as the reader reports it: PAN, expiry (YYMM), name (LAST/FIRST), track 2 (hex of its ASCII) and,
     * when the file gives them, the encrypted tracks and their KSN.
     */
    private void putCardData(Map<Parameter, Object> data) {
        data.put(Parameter.PAN, pan());
        data.put(Parameter.CardExpDate, card.getProperty("card.expiry", "3012"));
        data.put(Parameter.CardHolderName, card.getProperty("card.name", "CARDHOLDER/TEST"));
        data.put(Parameter.Track2Data, HexUtils.convertASCII2HexaDecimal(track2()));
        if (card.getProperty("card.encryptedTrack") != null) {
            data.put(Parameter.EncryptedTrack, card.getProperty("card.encryptedTrack"));
            data.put(Parameter.KSN, card.getProperty("card.ksn", ""));
        }
    }

    private String pan() {
        return card.getProperty("card.pan", "4761739001010010");
    }

    private String serviceCode() {
        return card.getProperty("card.serviceCode", "chip".equals(entry) ? "201" : "101");
    }

    private String track1() {
        return card.getProperty("card.track1", "%B" + pan() + "^" + card.getProperty("card.name", "CARDHOLDER/TEST") + "^"
                + card.getProperty("card.expiry", "3012") + serviceCode() + "0000000000?");
    }

    private String track2() {
        return card.getProperty("card.track2", ";" + pan() + "=" + card.getProperty("card.expiry", "3012") + serviceCode()
                + "0000000000?");
    }

    /**
     * Makes a cryptogram of the given kind over the transaction's data: the counter goes up, and the value is a
     * digest of PAN, amount, counter and unpredictable number (a stand-in, not a card's key).
     */
    private void generateCryptogram(String kind, String posEntryMode, Map<Parameter, Object> data) {
        String cid = "TC".equalsIgnoreCase(kind) ? "40" : "AAC".equalsIgnoreCase(kind) ? "00" : "80";
        transactionCounter++;
        byte[] unpredictable = new byte[4];
        random.nextBytes(unpredictable);
        terminal.put(Parameter.UnpredictableNumber, hex(unpredictable));
        terminal.put(Parameter.ApplicationTransactionCounter, String.format("%04X", transactionCounter & 0xFFFF));
        terminal.put(Parameter.POSEntryMode, posEntryMode);
        terminal.put(Parameter.CryptogramInformationData, cid);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update((pan() + terminal.get(Parameter.AmountAuthorizedNumeric) + transactionCounter
                    + terminal.get(Parameter.UnpredictableNumber) + cid).getBytes(StandardCharsets.US_ASCII));
            terminal.put(Parameter.ApplicationCryptogram, hex(digest.digest()).substring(0, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        data.put(Parameter.CryptogramInformationData, cid);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** The value of each data element as the card and the terminal know it now, as hex. */
    private Map<Parameter, String> tlvValues() {
        Map<Parameter, String> values = new EnumMap<>(Parameter.class);
        for (Map.Entry<Parameter, Object> e : terminal.entrySet()) {
            if (TAGS.containsKey(e.getKey()) && e.getValue() instanceof String) {
                values.put(e.getKey(), (String) e.getValue());
            }
        }
        String pan = pan();
        String track2 = pan + "D" + card.getProperty("card.expiry", "3012") + serviceCode() + "0000000000";
        values.put(Parameter.PAN, pan.length() % 2 == 0 ? pan : pan + "F");
        values.put(Parameter.CardExpDate, card.getProperty("card.expiry", "3012") + "31");
        values.put(Parameter.CardHolderName, HexUtils.convertASCII2HexaDecimal(card.getProperty("card.name", "CARDHOLDER/TEST")));
        values.put(Parameter.Track2Data, track2.length() % 2 == 0 ? track2 : track2 + "F");
        values.put(Parameter.ApplicationPANSequenceNumber, "01");
        values.put(Parameter.ApplicationInterchangeProfile, "1800");
        values.put(Parameter.IssuerApplicationData, "06010A03A00000");
        values.put(Parameter.TransactionStatusInformation, "E800");
        if (card.getProperty("card.cvmList") != null) {
            values.put(Parameter.CardholderVerificationMethodList, card.getProperty("card.cvmList"));
        }
        values.put(Parameter.CardholderVerificationMethodResult, card.getProperty("card.cvmResult", "1F0302"));
        if (selectedAid != null) {
            values.put(Parameter.ApplicationIdentifier, selectedAid);
            values.put(Parameter.DedicatedFileName, selectedAid);
            boolean keyLoaded = false;
            for (PublicKey key : keys) {
                keyLoaded |= selectedAid.toUpperCase().startsWith(key.getRID().toUpperCase());
            }
            // Offline data authentication can't be done without the scheme's key: TVR byte 1 bit 8.
            values.put(Parameter.TerminalVerificationResults, keyLoaded ? "0000000000" : "8000000000");
        }
        Properties file = readerFile();
        if (file != null && file.getProperty("reader.serial") != null) {
            String serial = HexUtils.convertASCII2HexaDecimal(file.getProperty("reader.serial"));
            values.put(Parameter.InterfaceDeviceSerialNumber, serial.substring(0, Math.min(16, serial.length())));
        }
        return values;
    }

    /**
     * EMVTLVData holds the elements the reader's DOL of that name lists (all it knows when none was set), then
     * card.tlv from the file; the elements the matching expected DOL lists also come as entries of their own.
     */
    private void putTlvData(Map<Parameter, Object> data, String dolName) {
        Map<Parameter, String> values = tlvValues();
        List<Parameter> dol = dols.get(dolName);
        StringBuilder tlv = new StringBuilder();
        for (Parameter element : dol == null || dol.isEmpty() ? TAGS.keySet() : dol) {
            String value = values.get(element);
            if (value != null && TAGS.containsKey(element)) {
                int length = value.length() / 2;
                tlv.append(TAGS.get(element)).append(length > 127 ? "81" : "").append(String.format("%02X", length)).append(value);
            }
        }
        tlv.append(card.getProperty("card.tlv", ""));
        data.put(Parameter.EMVTLVData, tlv.toString());
        List<Parameter> expected = dols.get("Expected" + dolName);
        if (expected != null) {
            for (Parameter element : expected) {
                if (values.containsKey(element) && !data.containsKey(element)) {
                    data.put(element, values.get(element));
                }
            }
        }
    }

    // ---- answers ----

    /** The error the file asks for on this command (error.<Command>=<ErrorCode>), or null. */
    private static ErrorCode errorFor(Command command) {
        Properties file = readerFile();
        String name = file == null ? null : file.getProperty("error." + command.name());
        return name == null ? null : ErrorCode.valueOf(name.trim());
    }

    /**
     * Answers a command: an error when the reader is not connected or the file asks for one, else success with
     * the data. Returns whether it succeeded.
     */
    private boolean answer(Command command, DeviceResponseHandler handler, Map<Parameter, Object> data) {
        ErrorCode error = !connected ? ErrorCode.CardReaderNotConnected : errorFor(command);
        if (error != null) {
            fail(command, handler, error);
            return false;
        }
        Map<Parameter, Object> response = new EnumMap<>(Parameter.class);
        if (data != null) {
            response.putAll(data);
        }
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Success);
        handler.onResponse(response);
        return true;
    }

    private void fail(Command command, DeviceResponseHandler handler, ErrorCode error) {
        Map<Parameter, Object> response = new EnumMap<>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, error);
        handler.onResponse(response);
    }
}
