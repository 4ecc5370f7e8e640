/*
 * Records SDK callbacks as short strings in one shared events list, so tests can wait for them and
 * assert on them. Each listener factory returns an anonymous listener that appends a name, or
 * "nameError:" plus an error code, and a few also keep what they received in card, mac or found.
 * await polls the list while moving Robolectric's system clock forward, so work timed on the
 * Android clock can progress. findAndSelect uses await to wait for a device search and then
 * selects the first result. The synchronized lists and volatile fields make values written by
 * callbacks visible to the polling test thread.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Records what the SDK tells a caller about its devices, one event a callback, and finds and
 * selects a device through an account's device list as a caller does.
 */
final class DeviceEvents {

    /**
     * Entries are compared by exact string, so a test must wait for the full entry, including any
     * ":detail" part.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Swipe data from the most recent cardData() swipe; null until one arrives.
     */
    volatile ECLMagStripeCardData card;
    /**
     * MAC text from the most recent mac() result.
     */
    volatile String mac;
    /**
     * Results of the latest findAndSelect search.
     */
    final List<ECLDeviceSearchResult> found = Collections.synchronizedList(new ArrayList<ECLDeviceSearchResult>());

    /**
     * Finds the devices of the given connection types (of the given provider, null for all) and
     * selects the first one found by its name.
     */
    <T extends ECLDeviceInterface> T findAndSelect(ECLDevicesInterface<T> devices, EnumSet<ECLDeviceConnectionType> types,
                                                   ECLDeviceProviderType provider) {
        // Clearing first keeps results from an earlier search from being selected.
        found.clear();
        ECLDevicesSearchingListener listener = new ECLDevicesSearchingListener() {
            @Override public void uponSearchingDevice(ECLConnectionMethod method) { }
            @Override public void devicesSearchFound(String name, ECLDeviceConnectionType type) { }
            // Only the done callback records anything; per-device found callbacks are ignored.
            @Override public void devicesSearchDone(List<ECLDeviceSearchResult> devices) {
                found.addAll(devices);
                events.add("searchDone");
            }
        };
        // A provider's search also drops a device it is still connected to from an earlier test,
        // so that the device is found again from the current device file.
        assertNull(provider == null ? devices.findDevices(listener, types, 10)
                : devices.findDevicesWithDisconnectOption(listener, types, EnumSet.of(provider), true, 10));
        await("searchDone");
        // Drops the entry so that a later search waits for its own done event instead of returning
        // at once. remove(Object) takes out only the first occurrence.
        events.remove("searchDone");
        // Returns null when nothing was found; otherwise selects the first result by its name and
        // connection types, in the order the SDK reported them.
        return found.isEmpty() ? null : devices.setDeviceToUse(found.get(0).getName(), found.get(0).getConnectionTypes());
    }

    /** Waits for an event; the SDK's timed work runs on the Android clock, which moves only when told. */
    void await(String event) {
        // 600 rounds of 100 ms of clock advance give 60 seconds of Android time, with about 12
        // seconds of real sleep, before the wait fails.
        for (int i = 0; i < 600; i++) {
            // Checking before advancing means an event that is already present returns without
            // moving the clock.
            if (events.contains(event)) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; every later sleep then throws at once, so the
                // remaining rounds run with no real pause.
                Thread.currentThread().interrupt();
            }
        }
        // The message lists every event seen, to show what arrived instead.
        fail("no " + event + " in " + events);
    }

    /**
     * Gives the commerce error code's name for an ECLCommerceError, the error's string for any
     * other error, and "null" for null.
     */
    static String code(ECCError error) {
        return error instanceof ECLCommerceError ? ((ECLCommerceError) error).getCode().name() : String.valueOf(error);
    }

    /**
     * Records each connection, update, reboot and reset step in order; progress is dropped so it
     * does not fill the list. "disconnected" is recorded whatever the expected flag is.
     */
    ECLCardReaderListener connection() {
        return new ECLCardReaderListener() {
            @Override public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface r) { events.add("connected"); }
            @Override public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface r, ECCError e) { events.add("connectionError:" + code(e)); }
            @Override public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface r) { events.add("willUpdate"); }
            @Override public void cardReaderUpdateSucceeded(ECLCardReaderInterface r) { events.add("updateSucceeded"); }
            @Override public void cardReaderUpdateError(ECLCardReaderInterface r, ECCError e) { events.add("updateError:" + code(e)); }
            @Override public void cardReaderInitialized(ECLCardReaderInterface r) { events.add("initialized"); }
            @Override public void cardReaderWillReboot(ECLCardReaderInterface r) { events.add("willReboot"); }
            @Override public void cardReaderShouldManuallyReboot(ECLCardReaderInterface r) { events.add("shouldManuallyReboot"); }
            @Override public void cardReaderRebootError(ECLCardReaderInterface r, ECCError e) { events.add("rebootError:" + code(e)); }
            @Override public void cardReaderWillReset(ECLCardReaderInterface r) { events.add("willReset"); }
            @Override public void cardReaderDidReset(ECLCardReaderInterface r) { events.add("didReset"); }
            @Override public void cardReaderResetError(ECLCardReaderInterface r, ECCError e) { events.add("resetError:" + code(e)); }
            @Override public void cardReaderDisconnected(ECLCardReaderInterface r, boolean expected) { events.add("disconnected"); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLDeviceStatusListener status() {
        return new ECLDeviceStatusListener() {
            // Only the first error is recorded; an empty list would make get(0) throw inside the
            // callback.
            @Override public void refreshStatusDidFail(ECLDeviceInterface d, List<ECCError> errors) { events.add("statusError:" + code(errors.get(0))); }
            @Override public void refreshStatusDidComplete() { events.add("statusDone"); }
            @Override public void devicePowerStateChanged(ECLDeviceInterface d, ECLDevicePowerState p) {
                // Records the charge level state and the charging state joined by "/".
                events.add("power:" + p.getBatteryChargeLevel().getChargeLevelState() + "/" + p.getBatteryChargingState());
            }
            @Override public void deviceConnectionStateChanged(ECLDeviceInterface d, ECLDeviceConnectionState s) { events.add("state:" + s); }
        };
    }

    ECLDevicePairingListener pairing() {
        return new ECLDevicePairingListener() {
            @Override public void devicePairingSucceeded(ECLDeviceInterface d) { events.add("paired"); }
            @Override public void devicePairingFailed(ECLDeviceInterface d, ECCError e) { events.add("pairingError:" + code(e)); }
            // Unlike the card reader listeners, pairing records each progress step as its own
            // entry.
            @Override public void devicePairingProgress(ECLDeviceInterface d, ECLTransactionProgress p) { events.add("pairing:" + p); }
        };
    }

    ECLCardReaderRetrieveCardDataListener cardData() {
        return new ECLCardReaderRetrieveCardDataListener() {
            @Override public void cardReaderProvidedSwipeData(ECLCardReaderInterface r, ECLMagStripeOnlyData d) {
                // The cast requires the swipe data to be ECLMagStripeCardData; the masked PAN goes
                // into the entry.
                card = (ECLMagStripeCardData) d;
                events.add("cardData:" + card.getMaskedPan());
            }
            // EMV data is recorded only as "cardData:emv"; card keeps its earlier value.
            @Override public void cardReaderProvidedEmvData(ECLCardReaderInterface r, ECLEmvCardData d) { events.add("cardData:emv"); }
            @Override public void cardReaderRetrieveCardDataError(ECLCardReaderInterface r, ECCError e) { events.add("cardDataError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLCardReaderRetrievePinListener pin() {
        return new ECLCardReaderRetrievePinListener() {
            // The entry holds the PIN and KSN exactly as delivered, joined by "/".
            @Override public void cardReaderProvidedPin(ECLCardReaderInterface r, ECLCardReaderPin p) { events.add("pin:" + p.getPin() + "/" + p.getKsn()); }
            @Override public void cardReaderRetrievePinError(ECLCardReaderInterface r, ECCError e) { events.add("pinError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLCardReaderRetrieveSignatureListener signature() {
        return new ECLCardReaderRetrieveSignatureListener() {
            @Override public void cardReaderProvidedSignature(ECLCardReaderInterface r, ECLSignatureData s) { events.add("signature:" + s.getFormat()); }
            @Override public void cardReaderRetrieveSignatureError(ECLCardReaderInterface r, ECCError e) { events.add("signatureError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLCardReaderConfirmAmountListener amount() {
        return new ECLCardReaderConfirmAmountListener() {
            @Override public void cardReaderProvidedAmountConfirmationResult(ECLCardReaderInterface r, ECLCardReaderAmountConfirmationResult c) { events.add("amountConfirmed:" + c.isConfirmed()); }
            @Override public void cardReaderConfirmAmountError(ECLCardReaderInterface r, ECCError e) { events.add("amountError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLCardReaderLoadSessionKeysListener sessionKeys() {
        return new ECLCardReaderLoadSessionKeysListener() {
            @Override public void cardReaderLoadedSessionKeys(ECLCardReaderInterface r) { events.add("keysLoaded"); }
            @Override public void cardReaderLoadSessionKeysError(ECLCardReaderInterface r, ECCError e) { events.add("keysError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLCardReaderCalculateMacValueListener mac() {
        return new ECLCardReaderCalculateMacValueListener() {
            @Override public void cardReaderCalculatedMacValue(ECLCardReaderInterface r, ECLMacValueData m) {
                // The value is stored before the event is added, so a test woken by "mac" already
                // sees it.
                mac = m.getMacValue().getData();
                events.add("mac");
            }
            @Override public void cardReaderCalculateMacValueError(ECLCardReaderInterface r, ECCError e) { events.add("macError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLCardReaderValidateMacValueListener macValid() {
        return new ECLCardReaderValidateMacValueListener() {
            @Override public void cardReaderValidatedMacValue(ECLCardReaderInterface r, boolean valid) { events.add("macValid:" + valid); }
            @Override public void cardReaderValidateMacValueError(ECLCardReaderInterface r, ECCError e) { events.add("macValidError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }

    ECLCardReaderShowFormListener form() {
        return new ECLCardReaderShowFormListener() {
            @Override public void cardReaderFormShown(ECLCardReaderInterface r, ECLCardReaderInterface.Form f) { events.add("formShown:" + f); }
            // The error entry carries only the code, not which form failed.
            @Override public void cardReaderShowFormError(ECLCardReaderInterface r, ECLCardReaderInterface.Form f, ECCError e) { events.add("formError:" + code(e)); }
            @Override public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress p) { }
        };
    }
}
