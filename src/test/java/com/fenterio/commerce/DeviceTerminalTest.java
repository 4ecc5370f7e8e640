package com.fenterio.commerce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import gateway.GatewayServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment terminal, played by the terminal SDK stand-in from a terminal file, found over INET
 * and selected through the account's card readers, and driven through ECLCardReaderInterface.
 * Its native C++ runtime library is the build's empty stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTerminalTest {

    /** A US terminal whose configuration is that of the shipped ipp320_0840 bundle. */
    private static final String TERMINAL = String.join("\n",
            "config.7.44=0", "config.7.3=2", "config.14.4=EN,FR", "config.14.1=IPP320_FENTERIO_US_EMV_011",
            "config.14.2=20260101", "config.14.3=FENTERIO", "config.19.1=1", "config.6.7=1", "config.9.5=11",
            "config.91.1=IPP320", "config.91.2=iPP320", "config.91.3=80412377", "config.91.4=0205", "config.91.5=23.0.4",
            "config.91.6=75", "config.91.7=1", "config.91.8=1", "var.409=1", "var.410=1",
            "card.track1=%B4761739001010010^TESTCARD/VISA^27121011000000000000?",
            "card.track2=;4761739001010010=27121011000000000000?", "card.entry=swipe",
            "form.FENTERIO_PAY1=B", "form.FENTERIO_ACCT=1", "form.FENTERIO_AMTV=Y",
            "pin.block=8A4B6C2D1E0F3A5B", "pin.ksn=FFFF9876543210E00001",
            "signature=AAEAAgADAAQABQAGAAcACAAJAAoACw==", "reboot.seconds=2", "files.dir=.",
            "mac.key.9=0123456789ABCDEFFEDCBA9876543210");

    /**
     * Each test gets a new folder, so the newFile call in selectTerminal never meets a
     * terminal.properties left by an earlier test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DeviceEvents events = new DeviceEvents();
    private ECLCardReaderInterface reader;

    /** Finds the terminal written from the given file text (a new file: the stand-in reads it afresh). */
    private void selectTerminal(String terminal) throws Exception {
        File file = folder.newFile("terminal.properties");
        Files.write(file.toPath(), terminal.getBytes(StandardCharsets.UTF_8));
        System.setProperty("fenterio.simulator", "false");
        System.setProperty("rba.terminal.file", file.getPath());
        // The connection configuration is one shared instance, so the INET method set here stays
        // in force until tearDown calls resetMethod.
        ECLConnectionConfiguration.getInstance().setMethod(ECLConnectionMethod.INET);
        ECLConnectionConfiguration.getInstance().setInetAddress(new ECLInetAddress("127.0.0.1", 12000, ECLEncryptionScheme.NONE));
        // Only wired connection types from the RBA provider are searched.
        reader = events.findAndSelect(SdkTestSupport.openAccount().getCardReaders(), EnumSet.of(ECLDeviceConnectionType.WIRED),
                ECLDeviceProviderType.RBA);
        assertNotNull(reader);
        reader.addConnectionListener(events.connection());
        reader.addStatusListener(events.status());
    }

    @After
    public void tearDown() {
        // A terminal left connected is let go, with the event list cleared first so await matches
        // this disconnect and not an earlier one.
        if (reader != null && reader.isConnectedAndInitialized()) {
            events.events.clear();
            reader.disconnect();
            events.await("disconnected");
        }
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
        System.clearProperty("rba.terminal.file");
        ECLConnectionConfiguration.getInstance().resetMethod();
    }

    @Test
    public void connectResetStatusPairDisconnectAndReboot() throws Exception {
        // One connection goes through reset, status, refused pairing and disconnect; a second
        // connection on the same reader object then reboots, which ends in willReboot and
        // disconnected.
        selectTerminal(TERMINAL);
        reader.connectAndInitialize(false);
        events.await("initialized");
        reader.reset();
        events.await("didReset");
        reader.refreshStatus();
        events.await("statusDone");
        events.await("state:CONNECTED");
        // GOOD/CHARGING is the power level and charging state that the status listener records for
        // this terminal.
        events.await("power:GOOD/CHARGING");
        reader.pair(events.pairing());
        events.await("pairingError:ECLDevicePairingNotSupported");
        reader.disconnect();
        events.await("disconnected");

        // Cleared so the second connection's initialized and disconnected strings are not matched
        // by the first connection's.
        events.events.clear();
        reader.connectAndInitialize(false);
        events.await("initialized");
        reader.reboot();
        events.await("willReboot");
        events.await("disconnected");
        assertFalse(reader.isConnectedAndInitialized());
        // The terminal itself goes down 200 ms after the reboot command: a test after this one must not see it.
        Thread.sleep(1000);
    }

    /** The bundle is applied, the terminal reboots and is found again over INET after 45 s. */
    @Test
    public void connectingUpdatesAnOutOfDateTerminal() throws Exception {
        // Replacing EMV_011 with EMV_010 in config.14.1 gives IPP320_FENTERIO_US_EMV_010, a
        // configuration older than the bundle, so connecting with true must update it.
        selectTerminal(TERMINAL.replace("EMV_011", "EMV_010"));
        reader.connectAndInitialize(true);
        events.await("willUpdate");
        // Polls once a second for up to 90 s, which covers the 45 s before the terminal is found
        // again; the awaits then check the update result.
        for (int i = 0; i < 90 && !events.events.contains("initialized"); i++) {
            Thread.sleep(1000);
        }
        events.await("updateSucceeded");
        events.await("initialized");
    }

    @Test
    public void anOutOfDateTerminalIsNotUsedWithoutAnUpdate() throws Exception {
        selectTerminal(TERMINAL.replace("EMV_011", "EMV_010"));
        reader.connectAndInitialize(false);
        // With the update not allowed, the older configuration fails the connection and the
        // terminal is disconnected; the assertion below shows no update was even announced.
        events.await("connectionError:ECLCardReaderNeedsUpdate");
        events.await("disconnected");
        assertFalse(events.events.contains("willUpdate"));
    }

    @Test
    public void cardDataFormAmountSignatureAndPinOutsideASale() throws Exception {
        selectTerminal(TERMINAL);
        reader.connectAndInitialize(false);
        events.await("initialized");
        reader.retrieveCardData(events.cardData(), EnumSet.of(ECLCardEntryType.SWIPE));
        events.await("cardData:4761739001010010");
        reader.showForm(events.form(), ECLCardReaderInterface.Form.PROCESSING);
        events.await("formShown:PROCESSING");
        reader.confirmAmount(events.amount(), new ECLMoney(ECLCurrencyCode.USD, 500L), ECLTransactionType.SALE);
        events.await("amountConfirmed:true");
        reader.retrieveSignature(events.signature());
        // This terminal's signature event holds RBA_LEGACY_BASE64, where the simulated reader's
        // holds SIG_BIN_2.
        events.await("signature:RBA_LEGACY_BASE64");
        reader.retrievePin(events.pin(), events.card);
        // The pin event is pin.block and pin.ksn from TERMINAL joined by a slash:
        // 8A4B6C2D1E0F3A5B/FFFF9876543210E00001.
        events.await("pin:8A4B6C2D1E0F3A5B/FFFF9876543210E00001");
    }

    @Test
    public void sessionKeysAndMacOutsideASale() throws Exception {
        selectTerminal(TERMINAL);
        reader.connectAndInitialize(false);
        events.await("initialized");
        // A MAC key and a PIN key are loaded first; the MAC calculated next is kept in events.mac
        // and passed back in for validation.
        reader.loadSessionKeys(Arrays.asList(
                new ECLSessionKey(ECLSessionKeyType.CANADA_MAC, new ECCSensitiveData("00112233445566778899AABBCCDDEEFF")),
                new ECLSessionKey(ECLSessionKeyType.CANADA_PIN, new ECCSensitiveData("FFEEDDCCBBAA99887766554433221100"))),
                events.sessionKeys());
        events.await("keysLoaded");
        reader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false, events.mac());
        events.await("mac");
        // Validation takes the data as Base64 of the hex digits of the Base64 the MAC was calculated on ("ZGF0YQ==").
        ECCSensitiveData data = new ECCSensitiveData("NUE0NzQ2MzA1OTUxM0QzRA==");
        reader.validateMacValue(ECLMacValueData.MacType.CANADA, data, false, new ECCSensitiveData(events.mac), events.macValid());
        events.await("macValid:true");
        // Sixteen zeros must not validate, so the result depends on the MAC given and is not
        // always true.
        reader.validateMacValue(ECLMacValueData.MacType.CANADA, data, false, new ECCSensitiveData("0000000000000000"), events.macValid());
        events.await("macValid:false");
    }
}
