/*
 * Runs each public job of the wrapper against a terminal configured through TerminalRig, and takes
 * the result from the listener call the rig recorded. Each test writes a terminal file with the
 * keys its case needs, connects a wrapper with recording listeners, and starts one job. It then
 * awaits the matching success or failure callback, whose element 1 is the response object. Tests
 * whose job reboots the terminal connect with quickReconnect settings. The over flag, set in
 * @After, changes what those settings report once the test has ended.
 */
package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.connectivity.UsbCdcConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.DeviceStatusInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * The wrapper's library jobs, as the payment SDK calls them, against the terminal stand-in.
 */
public class IngenicoRbaWrapperTest extends TerminalTest {

    /**
     * Read by the wrapper's reconnect looks outside the test thread; volatile makes the write in
     * disconnect visible there.
     */
    private volatile boolean over;

    /**
     * Settings that look for the terminal again two seconds after an update reboot. The wrapper
     * looks every 20 s until it sees the terminal connected, so past the end of the test: once the
     * test is over, the settings stand for an IP link that does not answer, and those looks take no
     * terminal from a later test.
     */
    private ConnectivitySettings quickReconnect() {
        return new UsbCdcConnectivitySettings(false, "COM1") {
            @Override
            public int reconnectAfterUpdateDelay() {
                // Two seconds, against the one second the rig's terminal stays away on a reboot,
                // so the first look already finds it back.
                return 2;
            }

            @Override
            public boolean isIPBased() {
                // False while the test runs, so the settings act as USB CDC; true afterwards.
                return over;
            }

            @Override
            public boolean checkDeviceIsReachable() {
                // Reachable only while the test runs.
                return !over;
            }
        };
    }

    @After
    @Override
    public void disconnect() {
        super.disconnect();
        // Set after the shared disconnect, so the wrapper is closed before the settings change
        // behaviour.
        over = true;
    }

    @Test
    public void cardReadGivesTheSwipedCardsData() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        wrapper = rig.connect();
        IngenicoCardReadRequest request = new IngenicoCardReadRequest();
        request.enableSwipe(true);

        wrapper.startCardRead(request);

        // Element 0 of a recorded call is the method name, so element 1 is the response argument.
        IngenicoCardData card = ((IngenicoCardReadResponse) rig.await("onCardReadDataAvailable")[1]).getCardData();
        assertEquals(IngenicoCardSource.SWIPE, card.getCardSource());
        assertEquals("4761739001010010", card.getPan());
        // Every expected value comes from the default card in the rig's terminal file.
        assertEquals("2712", card.getExpirationDate());
        assertEquals("101", card.getServiceCode());
        assertEquals("VISA", card.getCardholderFirstName());
        assertEquals("TESTCARD", card.getCardholderLastName());
        assertFalse(card.isEncrypted());
    }

    @Test
    public void pinEntryUnderDukptSplitsPinBlockAndKsn() throws Exception {
        // With these two keys set, the terminal returns a DUKPT block; the response must hold
        // block and KSN in separate fields, unchanged.
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "pin.block=8A4B6C2D1E0F3A5B", "pin.ksn=FFFF9876543210E00001");
        wrapper = rig.connect();
        IngenicoPinEntryRequest request = new IngenicoPinEntryRequest();
        request.setAccountNumber("4761739001010010");

        wrapper.startPinEntry(request);

        IngenicoPinEntryResponse pin = (IngenicoPinEntryResponse) rig.await("onPinEntryDataAvailable")[1];
        assertEquals(IngenicoPinEntryEncryptionMethod.DUKPT, pin.getEncryptionMethod());
        assertEquals("8A4B6C2D1E0F3A5B", pin.getPinData());
        assertEquals("FFFF9876543210E00001", pin.getKsn());
    }

    @Test
    public void signatureCaptureJoinsThePieces() throws Exception {
        StringBuilder signature = new StringBuilder();
        // 250 copies of an 8-character unit give 2000 characters; the response must equal the
        // whole string.
        for (int i = 0; i < 250; i++) {
            signature.append("AAEAAgAD");
        }
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "signature=" + signature);
        wrapper = rig.connect();

        wrapper.startSignatureCapture();

        IngenicoSignatureCaptureResponse response = (IngenicoSignatureCaptureResponse) rig.await("onSignatureCaptureDataAvailable")[1];
        assertEquals(signature.toString(), response.getSignatureData());
    }

    @Test
    public void amountVerificationReportsTheCustomersAnswer() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "form.FENTERIO_AMTV=Y");
        wrapper = rig.connect();
        IngenicoAmountVerificationRequest request = new IngenicoAmountVerificationRequest();
        request.setTransactionType(IngenicoTransactionType.SALE);
        // A SALE of 1250 in USD; the form answer Y in the terminal file is what makes
        // didAcceptAmount true.
        request.setFinalAmount(new ECLMoney(ECLCurrencyCode.USD, 1250L));

        wrapper.startAmountVerification(request);

        assertTrue(((IngenicoAmountVerificationResponse) rig.await("onAmountVerificationAvailable")[1]).didAcceptAmount());
    }

    @Test
    public void macCalculatedOnPlainDataVerifiesOnItsBase64() throws Exception {
        // The MAC key sits in slot 9, the slot both requests below name.
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "mac.key.9=0123456789ABCDEFFEDCBA9876543210");
        wrapper = rig.connect();
        String sessionKey = "A1B2C3D4E5F60718293A4B5C6D7E8F90";

        // The false flag marks the data as plain text.
        wrapper.startMacValueCalculation(new IngenicoMacValueCalculationRequest(9, sessionKey, "amount=12.50;ref=77", false));
        String mac = ((IngenicoMacValueCalculationResponse) rig.await("onMacValueCalculationDataAvailable")[1]).getMacValue();
        String base64 = Base64.getEncoder().encodeToString("amount=12.50;ref=77".getBytes(StandardCharsets.UTF_8));
        // The same bytes, now Base64-encoded and flagged true, with the MAC from the first call; a
        // match shows both forms are MACed over the same bytes.
        wrapper.startMacValueVerification(new IngenicoMacValueVerificationRequest(9, sessionKey, base64, true, mac));

        // The MAC comes back as 16 characters.
        assertEquals(16, mac.length());
        assertTrue(((IngenicoMacValueVerificationResponse) rig.await("onMacValueVerificationDataAvailable")[1]).matches());
    }

    @Test
    public void keysUpdateWritesTheKeysAndReportsAfterTheReboot() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        // quickReconnect, because the keys update reboots the terminal and the result is reported
        // only after reconnection.
        wrapper = rig.connect(quickReconnect());
        IngenicoKeysUpdateRequest request = new IngenicoKeysUpdateRequest();
        request.setEmvKeyDate("20261201");
        request.setKeys(Collections.singletonList(new IngenicoPublicKeyData("A000000003", "01", "92", "01",
                "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F",
                "176", "03", "429C954A3859CEF91295F663C963E582ED6EB253")));

        wrapper.startKeysUpdate(request);

        // 15 seconds covers the one-second reboot and the two-second reconnect delay.
        IngenicoKeysUpdateResponse response = (IngenicoKeysUpdateResponse) rig.await("onKeysUpdateCompleted", 15)[1];
        assertEquals("20261201", response.getUpdatedDate());
        String written = new String(Files.readAllBytes(rig.file("EMVCONTACT.XML").toPath()), StandardCharsets.UTF_8);
        // Whitespace is stripped, so only the node structure and values matter, not the file's
        // layout.
        assertTrue(written, written.replaceAll("\\s", "").contains("<nodetag=\"0x1101\"><nodetag=\"0x9F06\">A000000003</node><nodetag=\"0x9F22\">92</node>"));
        // The key date also lands in configuration group 14, index 2.
        assertEquals("20261201", IngenicoConfigurationHelperProvider.getConfigurationHelper().readConfigurationParameter(wrapper, "14", "2"));
    }

    @Test
    public void deviceUpdateAppliesTheBundleWhenTheConfigurationIsOlder() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        wrapper = rig.connect(quickReconnect());

        // The rig's default terminal starts out of date, so the update takes the bundle path.
        assertFalse(wrapper.isUpToDate());
        wrapper.doDeviceUpdate();

        // FENTERIO is the update type this path reports, not firmware.
        assertEquals(UpdateType.FENTERIO, rig.await("onDeviceUpdateStarting")[1]);
        rig.await("onDeviceUpdateSuccess", 15);
        assertTrue(rig.file("EMVCONTACT.XML").exists());
        assertTrue(wrapper.isUpToDate());
    }

    @Test
    public void sessionKeysAreReportedLoadedOnlyOnceBothAreIn() throws Exception {
        TerminalRig rig = new TerminalRig(tmp.getRoot());
        wrapper = rig.connect();
        IngenicoConfigurationHelper helper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

        wrapper.loadSessionKeys(new IngenicoSessionKeysLoadRequest("0000000011111111", "1E47C4B401C2501F"));
        rig.await("onSessionKeysLoadSuccess");
        // Both flags are checked, since a success callback alone does not show that each key is
        // loaded.
        assertTrue(helper.isMacSessionKeyLoaded() && helper.isPinSessionKeyLoaded());

        // The second key is now only 6 characters instead of 16; the load fails and the PIN key is
        // no longer reported loaded.
        wrapper.loadSessionKeys(new IngenicoSessionKeysLoadRequest("0000000011111111", "1E46EB"));
        rig.await("onSessionKeysLoadFailure");
        assertFalse(helper.isPinSessionKeyLoaded());
    }

    @Test
    public void statusGivesLinkBatteryLevelAndCharging() throws Exception {
        // With these values, 75 becomes the charge level and GOOD, and 1 becomes CHARGING.
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "config.91.6=75", "config.91.7=1");
        wrapper = rig.connect();

        wrapper.refreshStatus();

        DeviceStatusInformation status = ((IngenicoDeviceStatusResponse) rig.await("onDeviceStatusCompleted")[1]).getDeviceStatusInformation();
        assertEquals(IngenicoCardReaderConnectionIndicator.CONNECTED, status.getConnectionStatus());
        assertEquals(IngenicoCardReaderBatteryLevel.GOOD, status.getBatteryLevel());
        assertEquals(IngenicoCardReaderBatteryChargingState.CHARGING, status.getBatteryChargingState());
        assertEquals(Long.valueOf(75), status.getChargeLevel());
    }

    @Test
    public void badReadsAndCancelledEntriesAreReportedAsFailures() throws Exception {
        // badswipe makes the card read fail; the PIN and signature jobs that follow are expected
        // to report failure too, each through its own callback.
        TerminalRig rig = new TerminalRig(tmp.getRoot(), "card.entry=badswipe");
        wrapper = rig.connect();
        IngenicoCardReadRequest cardRead = new IngenicoCardReadRequest();
        cardRead.enableSwipe(true);
        IngenicoPinEntryRequest pin = new IngenicoPinEntryRequest();
        pin.setAccountNumber("4761739001010010");

        wrapper.startCardRead(cardRead);
        rig.await("onCardReadFailure");
        wrapper.startPinEntry(pin);
        rig.await("onPinEntryFailure");
        wrapper.startSignatureCapture();
        rig.await("onSignatureCaptureFailure");
    }
}
