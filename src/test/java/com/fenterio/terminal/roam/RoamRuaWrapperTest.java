package com.fenterio.terminal.roam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;
import com.fenterio.terminal.roam.connectivity.RuaDevicePairingListener;
import com.fenterio.terminal.roam.dto.RuaAmountVerificationResponse;
import com.fenterio.terminal.roam.dto.RuaAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaCardReadRequest;
import com.fenterio.terminal.roam.dto.RuaCardReadResponse;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.dto.RuaDeviceStatusResponse;
import com.fenterio.terminal.roam.dto.RuaEmvApplicationSelectionResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateRequest;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateResponse;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowProperties;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.UpdateType;
import com.fenterio.terminal.roam.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.roam.transaction.listener.RuaDefaultTransactionFlowListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import nornelin.content.android.AndroidContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job of the wrapper as the commerce layer drives it (RuaCardReaderProvider, RuaCardReader),
 * against the reader stand-in playing the sample reader files of stubs/readers.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamRuaWrapperTest {

    /**
     * The device name the search is expected to report for the swipe file; pairing with it is
     * expected to fail.
     */
    private static final String USB_NAME = "RP457c USB (0001)";

    /** Every callback the wrapper makes, in order, as text; the objects it hands over by kind. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Keyed by kind, so a later callback of the same kind replaces the earlier object.
     */
    private final Map<String, Object> received = new ConcurrentHashMap<>();
    /**
     * Backs the wrapper's persistent settings, so tests can read the keys it saves, such as serial
     * + ".KeyDate".
     */
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private RoamRuaWrapper rua;

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // The holder is a singleton, so device information left by an earlier test is cleared
        // here; connectToANameNoSearchFoundFails relies on it being null.
        DeviceInformationHolder.getInstance().setDeviceInformation(null);
        rua = new RoamRuaWrapper(null, new AndroidContext(RuntimeEnvironment.getApplication()), true);
        rua.setRuaPersistentSettings(new RuaPersistentSettingsInterface() {
            @Override
            public void saveSetting(String key, String value) {
                settings.put(key, value);
            }

            @Override
            public String retrieveSettingForKey(String key) {
                return settings.get(key);
            }

            @Override
            public void clearSettingForKey(String key) {
                settings.remove(key);
            }
        });
        // One Recorder takes every listener role, so all callbacks land in the same ordered events
        // list.
        rua.addWrapperConnectionListener(recorder);
        rua.setWrapperOperationListener(recorder);
        rua.setWrapperUpdateListener(recorder);
    }

    @After
    public void tearDown() {
        // Tests that connected, or that found the audio-jack reader, are disconnected unless they
        // already saw the disconnect, so the next test starts with no reader.
        if ((events.contains("connected") || events.contains("found RP457c Audio AUDIO")) && !events.contains("disconnected")) {
            rua.disconnect();
            await("disconnected", 20000);
        }
        // Clearing the property keeps one test's reader file from carrying into the next.
        System.clearProperty("rua.reader.file");
    }

    private void useReader(String name) {
        System.setProperty("rua.reader.file", "stubs/readers/" + name + ".properties");
    }

    /** Waits for an event starting with the given text, and returns it. */
    private String await(String prefix, long millis) {
        // Scans the whole list every 10 ms, so a matching event recorded before the call also
        // counts; the earliest match is returned.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption stops the wait and falls through to the failure.
                break;
            }
        }
        // fail throws, so the null return is never reached.
        fail("no " + prefix + " in " + events);
        return null;
    }

    /**
     * Uses a default wait of 10 seconds.
     */
    private String await(String prefix) {
        return await(prefix, 10000);
    }

    private void connectUsb(String reader) throws Exception {
        useReader(reader);
        connectFoundReader();
    }

    /** Searches for the USB reader of the reader file set, and connects to it. */
    private void connectFoundReader() throws Exception {
        // Only USB is searched, and the found name comes back through ruaDeviceFound.
        rua.findDevices(recorder, EnumSet.of(ConnectivitySettings.ConnectivityType.USB));
        await("searchDone");
        String found = await("found ");
        // Cuts the name out of "found <name> <type>". Because the type follows the last space,
        // "found RP457c USB (0001) USB" gives "RP457c USB (0001)".
        rua.connect(found.substring("found ".length(), found.lastIndexOf(' ')));
        await("connected");
    }

    /** Connects to a USB reader described by the given reader file text. */
    private void connectUsbReaderFile(String text) throws Exception {
        // The temp file is removed at exit, and the text is written with the platform default
        // charset.
        java.io.File reader = java.io.File.createTempFile("reader", ".properties");
        reader.deleteOnExit();
        java.nio.file.Files.write(reader.toPath(), text.getBytes());
        // This path replaces any stubs/readers file for the search and connect that follow.
        System.setProperty("rua.reader.file", reader.getPath());
        connectFoundReader();
    }

    private DefaultTransactionFlow startSale(long cents) {
        return startSale(cents, false);
    }

    private DefaultTransactionFlow startSale(long cents, boolean gratuity) {
        // Recorder becomes the flow's listener, so flow callbacks such as authRequest, completed
        // and failed reach events.
        DefaultTransactionFlow flow = rua.getTransactionFlowFactory().getDefaultTransactionFlow();
        flow.setTransactionFlowListener(recorder);
        RuaTransactionFlowProperties properties = new RuaTransactionFlowProperties();
        properties.setTransactionType(RuaTransactionType.SALE);
        // The amount is in cents: 1250 is USD 12.50, and the chip test reads 4200 back from tag
        // 9F02.
        properties.setTransactionBaseAmount(new ECLMoney(ECLCurrencyCode.USD, cents));
        properties.setUseGratuityFlow(gratuity);
        flow.startTransaction(properties);
        return flow;
    }

    @Test
    public void searchFindsTheUsbReaderOfTheFile() {
        useReader("swipe");
        rua.findDevices(recorder, EnumSet.of(ConnectivitySettings.ConnectivityType.USB));
        await("searchDone");
        // The event text is "found " + name + " " + type, so the type USB ends the expected line.
        assertTrue(events.toString(), events.contains("found " + USB_NAME + " USB"));
    }

    private void plugInAudioJackReader() {
        useReader("audio-no-card");
        // Turning the wired headset on is how the test presents a plugged-in audio-jack reader to
        // the wrapper.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
    }

    @Test
    public void searchWithAHeadsetFindsTheAudioJackReader() {
        plugInAudioJackReader();
        // Both USB and Bluetooth are requested, yet the reader is expected through the headset
        // path, with a 20-second wait for the search to end.
        rua.findDevices(recorder, EnumSet.of(ConnectivitySettings.ConnectivityType.USB, ConnectivitySettings.ConnectivityType.BLUETOOTH));
        await("searchDone", 20000);
        assertTrue(events.toString(), events.contains("found RP457c Audio AUDIO"));
        // The found audio reader's serial comes from the audio-no-card file and can be read right
        // after the search.
        assertEquals("RP457C0002", rua.getDeviceInformation().getSerialNumber());
    }

    @Test
    public void pairableSearchReportsTheUnbondedAudioJackReader() {
        plugInAudioJackReader();
        // The audio-jack reader is expected to show up as pairable because it is not yet bonded.
        rua.findPairableDevices(recorder);
        await("searchDone", 20000);
        assertTrue(events.toString(), events.contains("found RP457c Audio AUDIO"));
    }

    @Test
    public void connectGivesTheDeviceInformation() throws Exception {
        connectUsb("swipe");
        RuaDeviceInformation information = rua.getDeviceInformation();
        assertNotNull(information);
        assertEquals("RP457C0001", information.getSerialNumber());
        // The battery level is kept as text here, while the status response below gives it as a
        // number.
        assertEquals("85", information.getBatteryLevel());
        // The same information reaches both onDeviceConnect and getDeviceInformation.
        assertEquals(information, received.get("connected"));
    }

    @Test
    public void connectToANameNoSearchFoundFails() throws Exception {
        useReader("swipe");
        // No search ran, so the name is unknown and the connect fails with DeviceNotConnected,
        // leaving no device information.
        rua.connect("RP457c USB (9999)");
        assertEquals("connectFailure DeviceNotConnected", await("connectFailure"));
        assertNull(rua.getDeviceInformation());
    }

    @Test
    public void configurationUpdateLoadsTheBundleAndIsThenUpToDate() throws Exception {
        connectUsb("swipe");
        // Before any update the reader is expected to be out of date; after the update the key
        // date is saved under the reader's serial and the check turns true.
        assertTrue(!rua.isUpToDate());
        rua.doDeviceUpdate();
        await("updateSuccess", 20000);
        assertTrue(events.contains("updateStarting FENTERIO"));
        assertTrue(rua.isUpToDate());
        assertEquals("01012026", settings.get("RP457C0001.KeyDate"));
    }

    @Test
    public void configurationUpdateReportsAReaderErrorAndStaysOutOfDate() throws Exception {
        // This reader file makes SubmitPublicKey answer ReaderGeneralError, so the update fails
        // and no key date is saved for RP457C0004.
        connectUsbReaderFile("reader.serial=RP457C0004\nerror.SubmitPublicKey=ReaderGeneralError\n");
        rua.doDeviceUpdate();
        await("updateFailure", 20000);
        assertTrue(!rua.isUpToDate());
        assertNull(settings.get("RP457C0004.KeyDate"));
    }

    @Test
    public void upToDateCheckNeedsAReader() {
        try {
            // No connect ran in this test, so the call throws instead of answering.
            rua.isUpToDate();
            fail("checked without a reader");
        } catch (RuaWrapperException e) {
            assertEquals(RuaWrapperError.CommunicationError.DeviceNotConnected, e.getError());
        }
    }

    @Test
    public void swipeSaleGivesCardDataThenCompletes() throws Exception {
        connectUsb("swipe");
        DefaultTransactionFlow flow = startSale(1250);
        // The 30-second wait covers waiting for the card and reading it before the authorization
        // request.
        await("authRequest", 30000);
        RuaTransactionFlowAuthorizationRequest request = (RuaTransactionFlowAuthorizationRequest) received.get("authRequest");
        RuaCardData card = request.getCardData();
        assertEquals(RuaCardReadSource.MAGSTRIPE, card.getCardReadSource());
        assertEquals("4761739001010010", card.getPan());
        assertEquals("101", card.getServiceCode());
        assertEquals("JOHN", card.getCardholderFirstName());
        assertEquals(1250L, request.getTransactionAuthAmount().getAmount());

        // Sending the host response lets the flow finish, and completed is expected next.
        flow.sendAuthResponse(new RuaAuthorizationResponse("260101", "AA", "123456", "RP457C0001", "1"));
        await("completed", 20000);
    }

    @Test
    public void saleWithTheGratuityFlowReadsTheCardThenCompletes() throws Exception {
        connectUsb("swipe");
        // The gratuity flow is expected to reach the same authorization request and completion as
        // a plain sale.
        DefaultTransactionFlow flow = startSale(1250, true);
        await("authRequest", 30000);
        flow.sendAuthResponse(new RuaAuthorizationResponse("260101", "AA", "123456", "RP457C0001", "1"));
        await("completed", 20000);
    }

    @Test
    public void contactlessSaleGivesCardDataThenCompletes() throws Exception {
        connectUsb("contactless");
        DefaultTransactionFlow flow = startSale(800);
        await("authRequest", 30000);
        RuaCardData card = ((RuaTransactionFlowAuthorizationRequest) received.get("authRequest")).getCardData();
        assertEquals(RuaCardReadSource.CONTACTLESS, card.getCardReadSource());
        assertNotNull(card.getPan());

        flow.sendAuthResponse(new RuaAuthorizationResponse("260101", "AA", "123456", "RP457C0001", "2"));
        await("completed", 20000);
    }

    @Test
    public void chipSaleGivesEmvDataThenConfirmsTheHostApproval() throws Exception {
        connectUsb("chip");
        DefaultTransactionFlow flow = startSale(4200);
        await("emvAuthRequest", 30000);
        RuaEmvAuthorizationRequest request = (RuaEmvAuthorizationRequest) received.get("emvAuthRequest");
        assertEquals("80", request.getTlvData().getEmvTagValue("9F27"));
        // Tag 9F02 holds the amount as 12 digits padded with leading zeros: 4200 cents gives
        // 000000004200.
        assertEquals("000000004200", request.getTlvData().getEmvTagValue("9F02"));

        RuaEmvAuthorizationResponse response = new RuaEmvAuthorizationResponse(true);
        // The host answer is an approval with tag 8A set to 00; the confirmation's cryptogram
        // information is then expected as 40 instead of the request's 80.
        response.putEmvTagValue("8A", "00");
        flow.sendEmvAuthResponse(response);
        await("emvConfirmation", 20000);
        assertEquals("40", ((RuaEmvAuthorizationConfirmation) received.get("emvConfirmation")).getCryptogramInformationData());
        await("completed", 20000);
    }

    @Test
    public void chipCardWithTwoApplicationsAsksForTheChoice() throws Exception {
        connectUsb("chip-two-apps");
        DefaultTransactionFlow flow = startSale(100);
        await("selectApplication", 30000);
        @SuppressWarnings("unchecked")
        List<ECLEmvApplication> applications = (List<ECLEmvApplication>) received.get("selectApplication");
        assertTrue(applications.size() > 1);

        // The second application is chosen, so the check on tag 84 shows that the choice reached
        // the reader rather than a default first entry.
        ECLEmvApplication chosen = applications.get(1);
        flow.sendEmvApplicationSelectionResponse(new RuaEmvApplicationSelectionResponse(chosen));
        await("emvAuthRequest", 30000);
        RuaEmvAuthorizationRequest request = (RuaEmvAuthorizationRequest) received.get("emvAuthRequest");
        assertEquals(chosen.getAid(), request.getTlvData().getEmvTagValue("84"));
    }

    @Test
    public void blockedChipCardFailsTheSale() throws Exception {
        connectUsb("chip-blocked");
        startSale(100);
        // The blocked card arrives as the flow's failed event, carrying the error code
        // CardBlocked.
        assertEquals("failed CardBlocked", await("failed", 30000));
    }

    @Test
    public void cancelWhileWaitingForTheCardFreesTheReader() throws Exception {
        // card.entry=none keeps the sale waiting for a card that never comes.
        connectUsbReaderFile("reader.serial=RP457C0003\ncard.entry=none\n");

        DefaultTransactionFlow flow = startSale(100);
        // The cancel is sent only after the status update and a short pause, while the flow waits
        // for the card.
        await("statusUpdate UPDATE_COMPLETED", 30000);
        Thread.sleep(500);
        flow.endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);

        // the commerce layer reports the cancel itself; the reader must be free for the next sale
        Thread.sleep(500);
        // A swipe reader file is used for the second sale; reaching authRequest with no failed
        // event anywhere shows the first sale released the reader.
        useReader("swipe");
        startSale(300);
        await("authRequest", 30000);
        assertTrue(events.toString(), !events.toString().contains("failed"));
    }

    @Test
    public void cardReadGivesTheSwipedCard() throws Exception {
        connectUsb("swipe");
        RuaCardReadRequest request = new RuaCardReadRequest();
        // Only magstripe is enabled for this read, matching the swipe file.
        request.enableMagstripe(true);
        rua.startCardRead(request);
        await("cardRead", 30000);
        RuaCardData card = ((RuaCardReadResponse) received.get("cardRead")).getCardData();
        assertEquals("4761739001010010", card.getPan());
        assertEquals("2812", card.getExpirationDate());
    }

    @Test
    public void capkUpdateLoadsTheKeysAndRecordsTheDate() throws Exception {
        connectUsb("swipe");
        RuaEmvCapkUpdateRequest request = new RuaEmvCapkUpdateRequest();
        request.setEmvCapkDate("06302026");
        // The request holds one key, and the response is expected to echo the request's date.
        request.setKeys(Arrays.asList(new RuaCapkData("A000000003", "01", "99", "01", "C0FFEE", "3", "03", "00")));
        rua.startEmvCapkUpdate(request);
        await("capkUpdated", 20000);
        assertEquals("06302026", ((RuaEmvCapkUpdateResponse) received.get("capkUpdated")).getUpdatedDate());
    }

    @Test
    public void statusGivesConnectionAndBattery() throws Exception {
        connectUsb("swipe");
        // refreshStatus answers through onDeviceStatusCompleted, which is recorded under the kind
        // status.
        rua.refreshStatus();
        await("status");
        RuaDeviceStatusResponse status = (RuaDeviceStatusResponse) received.get("status");
        assertEquals(RuaCardReaderConnectionIndicator.CONNECTED, status.getDeviceStatusInformation().getConnectionStatus());
        // The swipe file's charge level of 85 is expected to count as FULL.
        assertEquals(Long.valueOf(85), status.getDeviceStatusInformation().getChargeLevel());
        assertEquals(RuaCardReaderBatteryLevel.FULL, status.getDeviceStatusInformation().getBatteryLevel());
    }

    @Test
    public void pairingTheAudioJackReaderSucceedsOnceBonded() throws Exception {
        plugInAudioJackReader();

        // Pairing uses the name of the audio reader found through the headset.
        rua.pair("RP457c Audio", recorder);
        await("pairingStarted");
        long end = System.currentTimeMillis() + 20000;
        // The bond broadcast is resent every 50 ms, and the main looper is idled so it is
        // delivered, until pairingSucceeded appears or 20 seconds pass. This way the test does not
        // depend on when the wrapper starts listening.
        while (!events.contains("pairingSucceeded") && System.currentTimeMillis() < end) {
            // the system tells of the bond once the reader confirmed the pairing
            Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            bonded.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
            RuntimeEnvironment.getApplication().sendBroadcast(bonded);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(events.toString(), events.contains("pairingSucceeded"));
    }

    @Test
    public void pairingAReaderOtherThanTheAudioJackFails() {
        // The USB reader is not the audio-jack reader, so pairing fails with DeviceNotConnected.
        rua.pair(USB_NAME, recorder);
        assertEquals("pairingFailed DeviceNotConnected", await("pairingFailed"));
    }

    @Test
    public void disconnectTellsTheListeners() throws Exception {
        connectUsb("swipe");
        // After this, tearDown sees the disconnected event and skips its own disconnect.
        rua.disconnect();
        await("disconnected", 20000);
    }

    /** Plays the commerce layer's listeners. */
    private class Recorder implements RuaWrapperConnectionListener, RuaDeviceFindListener, RuaWrapperUpdateListener,
            RoamRuaWrapperOperationListener, RuaDefaultTransactionFlowListener, RuaDevicePairingListener {

        /**
         * Only non-null values are stored, so callbacks that pass "" as kind with null never write
         * to received.
         */
        private void record(String event, String kind, Object value) {
            if (value != null) received.put(kind, value);
            events.add(event);
        }

        @Override public void onDeviceConnect(RuaDeviceInformation information) { record("connected", "connected", information); }
        /**
         * Error callbacks add the error code to the event text, which tests match exactly, for
         * example "connectFailure DeviceNotConnected".
         */
        @Override public void onDeviceConnectFailure(RuaWrapperError error) { record("connectFailure " + error.getCode(), "", null); }
        @Override public void onDeviceDisconnect() { record("disconnected", "", null); }
        @Override public void ruaDeviceFound(String name, ConnectivitySettings.ConnectivityType type) { record("found " + name + " " + type, "", null); }
        @Override public void ruaDeviceSearchDone() { record("searchDone", "", null); }
        @Override public void onDeviceUpdateStarting(UpdateType type) { record("updateStarting " + type, "", null); }
        @Override public void onDeviceUpdateSuccess() { record("updateSuccess", "", null); }
        @Override public void onDeviceUpdateFailure(RuaWrapperError error) { record("updateFailure " + error.getCode(), "", null); }
        /**
         * The operation listener's authorization callbacks get names that do not start with
         * authRequest or emvAuthRequest, so awaiting the flow's events never matches them.
         */
        @Override public void onAuthorizationRequest(RuaAuthorizationRequest request) { record("operationAuthRequest", "", null); }
        @Override public void onEmvAuthorizationRequest(RuaEmvAuthorizationRequest request) { record("operationEmvAuthRequest", "", null); }
        @Override public void onCardReadDataAvailable(RuaCardReadResponse response) { record("cardRead", "cardRead", response); }
        @Override public void onCardReadFailure(RuaWrapperError error) { record("cardReadFailure " + error.getCode(), "", null); }
        @Override public void onEmvCapkUpdateCompleted(RuaEmvCapkUpdateResponse response) { record("capkUpdated", "capkUpdated", response); }
        @Override public void onEmvCapkUpdateFailure(RuaWrapperError error) { record("capkFailure " + error.getCode(), "", null); }
        @Override public void onAmountVerificationAvailable(RuaAmountVerificationResponse response) { record("amountVerified", "", null); }
        @Override public void onAmountVerificationFailure(RuaWrapperError error) { record("amountFailure", "", null); }
        @Override public void onRebootDeviceStarting() { record("reboot", "", null); }
        @Override public void onRebootDeviceFailure(RuaWrapperError error) { record("rebootFailure", "", null); }
        @Override public void onResetDeviceStateSuccess() { record("reset", "", null); }
        @Override public void onResetDeviceStateFailure(RuaWrapperError error) { record("resetFailure", "", null); }
        /**
         * The status value's text follows the prefix, for example "statusUpdate UPDATE_COMPLETED",
         * which the cancel test awaits.
         */
        @Override public void onStatusUpdate(RuaWrapperStatus status) { record("statusUpdate " + status, "", null); }
        @Override public void onDeviceStatusCompleted(RuaDeviceStatusResponse response) { record("status", "status", response); }
        @Override public void onDeviceStatusFailure(RuaWrapperError error) { record("statusFailure " + error.getCode(), "", null); }
        @Override public void onEmvAuthConfirmationDataAvailable(RuaEmvAuthorizationConfirmation confirmation) { record("emvConfirmation", "emvConfirmation", confirmation); }
        @Override public void onAuthRequestDataAvailable(RuaTransactionFlowAuthorizationRequest request) { record("authRequest", "authRequest", request); }
        @Override public void onEmvAuthRequestDataAvailable(RuaEmvAuthorizationRequest request) { record("emvAuthRequest", "emvAuthRequest", request); }
        @Override public void onSignatureRequired(RuaSignatureRequestReason reason) { record("signature " + reason, "", null); }
        @Override public void onEmvApplicationSelectionRequired(List<ECLEmvApplication> applications) { record("selectApplication", "selectApplication", applications); }
        @Override public void onEmvTransactionCompleted() { record("completed", "", null); }
        @Override public void onEmvTransactionFailed(RuaWrapperError error) { record("failed " + error.getCode(), "", null); }
        @Override public void onIgnoredAuthResponse() { record("ignoredAuthResponse", "", null); }
        @Override public void onIgnoredEmvTransactionStart() { record("ignoredStart", "", null); }
        @Override public void onIgnoredEmvTransactionEnd() { record("ignoredEnd", "", null); }
        @Override public void devicePairingStarted() { record("pairingStarted", "", null); }
        @Override public void devicePairingSucceeded() { record("pairingSucceeded", "", null); }
        @Override public void devicePairingFailed(RuaWrapperError error) { record("pairingFailed " + error.getCode(), "", null); }
    }
}
