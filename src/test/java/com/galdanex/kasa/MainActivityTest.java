/*
 * Covers the app's jobs that need no stored data: each test starts the app through the shared
 * base, drives channels with console calls, and checks the answers or the printed log. Error
 * answers are lists of code or class, message and details. The log lines that start with "<<"
 * carry channel, method and argument. Some tests start with system properties that choose the
 * hardware, a customer display or a Sentry DSN, and then read from the loopback fakes the host
 * exposes.
 */
package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbManager;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** The app's jobs that need no data: start and close, payments' early answers, hardware, sound, input, crash. */
public class MainActivityTest extends AppCase {

    @Test
    public void startOpensEveryChannelAndCloseReleasesTheServices() throws Exception {
        if (!start())
            return;
        // An unknown method answering notImplemented shows that the channel has a handler.
        for (String channel : new String[]{"crash", "database", "inventory", "invoice", "user", "station", "vendor",
                "payout", "purchase", "hardware", "fenterio", "sound"})
            assertEquals(channel, "notImplemented", host.console.play(channel + " nothing"));
        // A fresh start has an empty database.
        assertEquals(0, ok("database getDocumentCount").asInt());
        assertTrue(hasUsbReceiver());

        // The host is closed here, inside the test, so the closed state can be checked.
        host.close();
        // The closed database service has let its databases go.
        assertEquals("class java.lang.NullPointerException", error("database getDocumentCount").get(0).asText());
        assertFalse(hasUsbReceiver());
        host = null;
    }

    private static boolean hasUsbReceiver() {
        // Robolectric lists the receivers registered on the application; the USB attach action
        // marks the app's receiver.
        for (ShadowApplication.Wrapper wrapper : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction(UsbManager.ACTION_USB_DEVICE_ATTACHED))
                return true;
        return false;
    }

    @Test
    public void paymentsAnswerBeforeConfigurationAndTellUsbAttachAndDetach() throws Exception {
        if (!start())
            return;
        List<JsonNode> error = error("fenterio initialize");
        // A payment call made before configure answers with code 116. The details are the whole
        // error object, with an empty nestedErrors list.
        assertEquals("116", error.get(0).asText());
        assertEquals("ECLCardReaderCannotConfigure", error.get(1).asText());
        assertEquals("{\"code\":\"116\",\"message\":\"ECLCardReaderCannotConfigure\",\"nestedErrors\":[]}", error.get(2).toString());
        // A sale before configuration answers with code 128.
        assertEquals("128", error("fenterio sale {\"reference\":\"r1\",\"amount\":1999}").get(0).asText());
        assertTrue(ok("fenterio cancel").isNull());
        String configure = "fenterio configure {\"merchantId\":\"m\",\"userId\":\"u\",\"pin\":\"p\",\"vendorId\":\"v\","
                + "\"vendorAppName\":\"kasa\",\"vendorAppVersion\":\"1\",\"serverType\":\"";
        // The LIVE server type is rejected with IllegalArgumentException, while DEMO configures
        // and answers null.
        assertEquals("class java.lang.IllegalArgumentException", error(configure + "LIVE\"}").get(0).asText());
        assertTrue(ok(configure + "DEMO\"}").isNull());

        // The console calls that start with ':' simulate device events. Attach and detach each
        // reach fenterio, with a null argument.
        host.console.play(":usb attach");
        host.console.play(":usb detach");
        assertTrue(printed(), printed().contains("<< fenterio deviceConnected null\n"));
        assertTrue(printed(), printed().contains("<< fenterio deviceDisconnected null\n"));
    }

    @Test
    public void hardwareOnTheVirtualServiceLogsEachAction() throws Exception {
        if (!start())
            return;
        ok("hardware print {\"body\":\"Total 2.50\"}");
        ok("hardware openDrawer");
        // The empty price, total and label are left out of the logged map below.
        ok("hardware display {\"name\":\"Cola\",\"price\":\"\",\"total\":\"\",\"label\":\"\"}");
        String log = "log com.galdanex.kasa.services.VirtualHardwareService: ";
        assertTrue(printed(), printed().contains(log + "PRINT:\nTotal 2.50\n"));
        assertTrue(printed(), printed().contains(log + "OPEN DRAWER\n"));
        assertTrue(printed(), printed().contains(log + "DISPLAY:{Name=Cola}\n"));
        // Leaving out the display fields fails with a NullPointerException.
        assertEquals("class java.lang.NullPointerException", error("hardware display {\"name\":\"Cola\"}").get(0).asText());
    }

    @Test
    public void hardwareOnRockchipDrivesThePrinterKitAndTheCustomerDisplay() throws Exception {
        // These properties select the Rockchip path and a customer display. Printing then goes to
        // the loopback printer exposed as host.printer.
        if (!start("kasa.manufacturer=rockchip", "kasa.presentation=true"))
            return;
        ok("hardware print {\"body\":\"Receipt\\nTotal 2.50\"}");
        ok("hardware openDrawer");
        ok("hardware display {\"name\":\"Cola\",\"price\":\"$1.50\",\"total\":\"$3.00\",\"label\":\"TOTAL\"}");
        // The printer is fed asynchronously. This polls up to 100 times, 20 ms apart (about 2 s),
        // idling the host each time, until the drawer event shows.
        for (int i = 0; i < 100 && !printed().contains("printer: drawer pin 0\n"); i++) {
            Thread.sleep(20);
            host.idle();
        }
        assertEquals("printer: text: Receipt\nprinter: text: Total 2.50\nprinter: cut\nprinter: drawer pin 0\n",
                printed().replaceAll("(?m)^(?!printer: ).*\n", ""));
        assertTrue(printed(), printed().contains("display: Cola | $1.50 | TOTAL  $3.00\n"));

        // The paper and cover flags are read by the printer's status reply. Each one alone turns a
        // print into its own error message.
        host.printer.paperOut = true;
        assertEquals("Printer paper empty.", error("hardware print {\"body\":\"x\"}").get(1).asText());
        host.printer.paperOut = false;
        host.printer.coverOpen = true;
        assertEquals("Printer door open.", error("hardware print {\"body\":\"x\"}").get(1).asText());
    }

    @Test
    public void soundPlaysEachToneForItsCall() throws Exception {
        if (!start())
            return;
        for (String call : new String[]{"beep {\"version\":0}", "beep {\"version\":1}", "beep {\"version\":2}",
                "beep {\"version\":3}", "alert", "notification", "error"})
            ok("sound " + call);
        // Lines that start with '<' or '>' are dropped. The seven calls are expected to leave
        // exactly these six tone lines, in this order.
        assertTrue(printed(), printed().replaceAll("(?m)^[<>].*\n", "").equals(
                "tone 24 200 ms\ntone 44 200 ms\ntone 90 100 ms\ntone 86 1000 ms\ntone 45 1000 ms\ntone 97 1000 ms\n"));
        // beep without a version argument fails with a NullPointerException.
        assertEquals("class java.lang.NullPointerException", error("sound beep").get(0).asText());
    }

    @Test
    public void scannedKeysReachDartOnEnterWithinTheInputWindow() throws Exception {
        if (!start())
            return;
        host.console.play(":keys 4006381333931");
        host.console.play(":keys ");
        host.idle();
        assertTrue(printed(), printed().contains("<< input input \"4006381333931\"\n"));
        // Splitting on the marker gives one more part than there are matches: one event gives two
        // parts, so the count is 1.
        assertEquals(1, printed().split("<< input").length - 1);
    }

    @Test
    public void keysTypedOverMoreThanTheInputWindowAreDropped() throws Exception {
        if (!start())
            return;
        host.type("12");
        // The 600 ms pause is longer than the input window, so "12" and "34" are not sent.
        Thread.sleep(600);
        host.type("34\n");
        host.idle();
        assertFalse(printed(), printed().contains("<< input"));
        host.type("56\n");
        host.idle();
        // Only "56" arrives; none of the keys dropped earlier carry over.
        assertTrue(printed(), printed().contains("<< input input \"56\"\n"));
    }

    @Test
    public void crashCallsReachSentry() throws Exception {
        // With this DSN, events go to the loopback receiver exposed as host.sentry.
        if (!start("sentry.dsn=loopback"))
            return;
        ok("crash identify {\"name\":\"ana\"}");
        ok("crash log {\"message\":\"till opened\"}");
        ok("crash report {\"error\":\"boom\",\"stackTrace\":[{\"class\":\"Cart\",\"method\":\"total\",\"library\":\"cart.dart\",\"line\":12}]}");
        // Sentry.flush waits up to 5 s for the SDK to send its queue. Then the loop polls up to
        // 100 times, 50 ms apart, for two events.
        io.sentry.Sentry.flush(5000);
        for (int i = 0; i < 100 && host.sentry.events.size() < 2; i++)
            Thread.sleep(50);
        assertEquals(2, host.sentry.events.size());
        // identify sends no event of its own. The log comes first, and the report carries the
        // identified user.
        JsonNode log = host.sentry.events.get(0), report = host.sentry.events.get(1);
        assertEquals("till opened", log.path("message").path("formatted").asText());
        assertEquals("ana", report.path("user").path("username").asText());
        JsonNode exception = report.path("exception").path("values").path(0);
        assertEquals("boom", exception.path("value").asText());
        JsonNode frame = exception.path("stacktrace").path("frames").path(0);
        // The frame's class, method, library and line land in Sentry's module, function, filename
        // and lineno.
        assertEquals("Cart total cart.dart 12", frame.path("module").asText() + " " + frame.path("function").asText()
                + " " + frame.path("filename").asText() + " " + frame.path("lineno").asText());
        // A report without a stackTrace fails with a NullPointerException.
        assertEquals("class java.lang.NullPointerException", error("crash report {\"error\":\"boom\"}").get(0).asText());
    }
}
