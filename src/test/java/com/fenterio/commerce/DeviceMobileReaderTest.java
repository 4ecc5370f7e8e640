/*
 * Exercises the card reader from the RUA provider with the simulator off; its behaviour is read
 * from a properties file named by a system property. Each test calls connectReader first, which
 * finds and selects the reader, registers the DeviceEvents listeners and waits for initialized.
 * The test then issues reader calls and awaits the event strings those listeners record, in the
 * order it expects. tearDown disconnects a reader that is still connected, stops the gateway
 * server and clears both properties, so the next test starts from the same state.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLMoney;

import gateway.GatewayServer;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mobile card reader, played by the reader SDK stand-in from a sample reader file, found and
 * selected through the account's card readers, connected (updating it) and driven through
 * ECLCardReaderInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMobileReaderTest {

    /**
     * Records each listener callback as a string, and await waits on those strings; each test
     * instance gets a fresh one.
     */
    private final DeviceEvents events = new DeviceEvents();
    private ECLCardReaderInterface reader;

    private void connectReader(String readerFile) throws Exception {
        // Both properties are set before the account is opened and searched, because the find,
        // select and connect all happen inside this method.
        System.setProperty("fenterio.simulator", "false");
        System.setProperty("rua.reader.file", readerFile);
        // findAndSelect can return null when nothing matches, so the assertion below fails here
        // instead of through a NullPointerException at the first reader call.
        reader = events.findAndSelect(SdkTestSupport.openAccount().getCardReaders(), ECLDeviceConnectionType.enumSetForAll(),
                ECLDeviceProviderType.RUA);
        assertNotNull(reader);
        // Listeners go on before connecting so the initialized event is recorded.
        reader.addConnectionListener(events.connection());
        reader.addStatusListener(events.status());
        // true allows an update during connection; the terminal tests pass false when no update
        // may happen.
        reader.connectAndInitialize(true);
        events.await("initialized");
    }

    @After
    public void tearDown() {
        // The reader SDK is kept by the process: a reader left connected would be found again.
        if (reader != null && reader.isConnectedAndInitialized()) {
            // Cleared first so await matches this disconnect, not a disconnected string recorded
            // earlier in the test.
            events.events.clear();
            reader.disconnect();
            events.await("disconnected");
        }
        // The properties are cleared so they do not carry into other tests that run in the same
        // JVM.
        GatewayServer.stop();
        System.clearProperty("fenterio.simulator");
        System.clearProperty("rua.reader.file");
    }

    @Test
    public void updateStatusPairingAndDisconnect() throws Exception {
        connectReader("stubs/readers/swipe.properties");
        reader.update(true);
        events.await("updateSucceeded");
        reader.refreshStatus();
        events.await("statusDone");
        // The state and power strings come from the status listener that connectReader added;
        // CONNECTED and FULL/UNKNOWN are what this swipe reader reports.
        events.await("state:CONNECTED");
        events.await("power:FULL/UNKNOWN");
        // Only the audio-jack reader pairs.
        reader.pair(events.pairing());
        events.await("pairingError:ECLCardReaderNotConnected");
        reader.disconnect();
        events.await("disconnected");
    }

    @Test
    public void pairsTheAudioJackReader() throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The wired headset flag is set before connecting with the audio-jack reader file, so
        // pairing starts here where the swipe test gets ECLCardReaderNotConnected.
        connectReader("stubs/readers/audio-no-card.properties");
        reader.pair(events.pairing());
        events.await("pairing:DEVICE_PAIRING_STARTED");
        // The system tells of the bond once the reader has confirmed the pairing.
        for (int i = 0; i < 200 && !events.events.contains("paired"); i++) {
            Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            bonded.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
            RuntimeEnvironment.getApplication().sendBroadcast(bonded);
            // Runs the queued broadcast on Robolectric's main looper; without it no receiver would
            // see the bond during the loop.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        events.await("paired");
    }

    @Test
    public void cardDataOutsideASaleAndWhatTheReaderDoesNotSupport() throws Exception {
        // Outside a sale this reader only returns card data: every later call must end in its own
        // error callback with ECLCardReaderUnsupportedFeature, checked one after another.
        connectReader("stubs/readers/swipe.properties");
        reader.retrieveCardData(events.cardData(), EnumSet.of(ECLCardEntryType.SWIPE));
        // The cardData event carries the card number the swipe reader file supplies.
        events.await("cardData:4761739001010010");
        reader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false, events.mac());
        events.await("macError:ECLCardReaderUnsupportedFeature");
        reader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("data"), false, new ECCSensitiveData("0000"), events.macValid());
        events.await("macValidError:ECLCardReaderUnsupportedFeature");
        reader.loadSessionKeys(Collections.<ECLSessionKey>emptyList(), events.sessionKeys());
        events.await("keysError:ECLCardReaderUnsupportedFeature");
        reader.retrievePin(events.pin(), events.card);
        events.await("pinError:ECLCardReaderUnsupportedFeature");
        reader.retrieveSignature(events.signature());
        events.await("signatureError:ECLCardReaderUnsupportedFeature");
        reader.confirmAmount(events.amount(), new ECLMoney(ECLCurrencyCode.USD, 500L), ECLTransactionType.SALE);
        events.await("amountError:ECLCardReaderUnsupportedFeature");
        reader.showForm(events.form(), ECLCardReaderInterface.Form.PROCESSING);
        events.await("formError:ECLCardReaderUnsupportedFeature");
        reader.reset();
        events.await("resetError:ECLCardReaderUnsupportedFeature");
        reader.reboot();
        events.await("rebootError:ECLCardReaderUnsupportedFeature");
    }
}
