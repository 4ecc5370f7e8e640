package com.galdanex.kasa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import gateway.GatewayServer;

import io.flutter.app.FlutterActivity;
import io.flutter.console.DartConsole;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The app's Android host, for its start command and its tests: Robolectric creates the manifest's
 * launcher activity through its activity controller, and the Flutter stand-in's console plays the
 * Dart side. Settings are system properties (or key=value program arguments):
 * kasa.manufacturer (Build.MANUFACTURER), kasa.presentation=true (a presentation display),
 * briletro.printer (host:port of the receipt printer; with manufacturer rockchip and none given, a
 * printer on loopback), sentry.dsn (loopback = a Sentry receiver here), kasa.sync.port (the sync
 * server the start command runs, default 5984; 0 for none) with kasa.sync.user/kasa.sync.password
 * and the databases public and private;
 * for card sales the gateway stand-in runs here (its settings fenterio.gateway.*) unless
 * fenterio.gateway.baseUrl names one, fenterio.simulator=true selects the simulated reader,
 * rua.reader.file the mobile reader's file and rba.terminal.file the terminal's (a terminal paired
 * over Bluetooth).
 * After each call the host prints what the devices did: tones, log lines of the app, printer
 * output, the customer display, what Sentry received. Host lines: ":keys TEXT" types TEXT and Enter
 * on a barcode scanner; ":usb attach|detach"; ":printer ready|paper-out|cover-open".
 */
public class AppHost implements DartConsole.Host {
    static final int SCANNER_ID = 7;

    public final PrintStream out;
    public LoopbackPrinter printer;
    public SentryReceiver sentry;
    public Activity activity;
    public DartConsole console;
    public String gateway;
    private ActivityController<? extends Activity> controller;
    private final List<String> settings = new ArrayList<>();
    private int tones = ShadowToneGenerator.getPlayedTones().size();
    private int logs = ShadowLog.getLogs().size();
    private String display = "";
    private long clock = System.nanoTime();

    public static void main(String[] args) {
        for (String arg : args)
            if (arg.contains("="))
                System.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        int port = Integer.getInteger("kasa.sync.port", 5984);
        try {
            if (port > 0)
                System.out.println("sync server: " + SyncServer.ensure(port, "public", "private"));
        } catch (IllegalStateException e) {
            System.out.println("sync server: none (" + e.getMessage() + ": " + e.getCause() + ")");
        }
        org.junit.runner.Result result = new JUnitCore().run(Program.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start command: the app with stdin as the Dart side, closed at end of input. */
    @RunWith(RobolectricTestRunner.class)
    public static class Program {
        @Test
        public void run() throws Exception {
            AppHost host = start(System.out);
            if (host.gateway != null)
                System.out.println("gateway: " + host.gateway);
            host.console.run(new BufferedReader(new InputStreamReader(System.in)));
            host.close();
        }
    }

    /** Applies the key=value settings, provides the devices they name, and starts the app. */
    public static AppHost start(PrintStream out, String... settings) throws Exception {
        AppHost host = new AppHost(out);
        try {
            return host.start(settings);
        } catch (Throwable e) {
            host.release();
            throw e;
        }
    }

    private AppHost start(String... settings) throws Exception {
        AppHost host = this;
        for (String setting : settings)
            host.set(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        String manufacturer = System.getProperty("kasa.manufacturer");
        if (manufacturer != null)
            ShadowBuild.setManufacturer(manufacturer);
        if ("rockchip".equalsIgnoreCase(manufacturer) && System.getProperty("briletro.printer") == null) {
            host.printer = new LoopbackPrinter();
            host.set("briletro.printer", host.printer.address());
        }
        if ("loopback".equals(System.getProperty("sentry.dsn"))) {
            host.sentry = new SentryReceiver();
            host.set("sentry.dsn", host.sentry.dsn());
        }
        if (Boolean.getBoolean("kasa.presentation"))
            addPresentationDisplay();
        if (System.getProperty(GatewayServer.BASE_URL_PROPERTY) == null)
            host.gateway = GatewayServer.start();
        if (System.getProperty("rba.terminal.file") != null)
            pairTerminal();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        host.activity = host.controller.get();
        host.console = new DartConsole(((FlutterActivity) host.activity).getFlutterView(),
                host.activity.getPackageName(), host, out);
        host.idle();
        return host;
    }

    private AppHost(PrintStream out) {
        this.out = out;
    }

    private void set(String key, String value) {
        settings.add(key);
        System.setProperty(key, value);
    }

    /** Ends the activity, then the devices, and drops the settings. */
    public void close() {
        controller.pause().stop().destroy();
        idle();
        release();
    }

    private void release() {
        if (gateway != null)
            GatewayServer.stop();
        if (printer != null)
            printer.close();
        if (sentry != null) {
            io.sentry.Sentry.close();
            sentry.close();
        }
        for (String key : settings)
            System.clearProperty(key);
    }

    @Override
    public void idle() {
        // The app's clock runs as the host's does: what the app posted for later runs when it is due.
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        List<ShadowToneGenerator.Tone> played = ShadowToneGenerator.getPlayedTones();
        for (; tones < played.size(); tones++)
            out.println("tone " + played.get(tones).type() + " " + played.get(tones).duration().toMillis() + " ms");
        List<ShadowLog.LogItem> logged = ShadowLog.getLogs();
        for (; logs < logged.size(); logs++)
            if (logged.get(logs).tag.startsWith(getClass().getPackage().getName()))
                out.println("log " + logged.get(logs).tag + ": " + logged.get(logs).msg);
        if (printer != null)
            for (String line; (line = printer.events.poll()) != null; )
                out.println("printer: " + line);
        if (sentry != null)
            for (String line; (line = sentry.summaries.poll()) != null; )
                out.println("sentry: " + line);
        String shown = customerDisplay();
        if (!shown.equals(display))
            out.println("display: " + (display = shown));
    }

    /** The customer display's three fields, as the presentation shows them. */
    private static String customerDisplay() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof Presentation && dialog.isShowing() && dialog.findViewById(R.id.item_name) != null)
                return ((TextView) dialog.findViewById(R.id.item_name)).getText() + " | "
                        + ((TextView) dialog.findViewById(R.id.item_price)).getText() + " | "
                        + ((TextView) dialog.findViewById(R.id.item_total)).getText();
        return "";
    }

    @Override
    public void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case ":keys":
                type(argument + "\n");
                break;
            case ":usb":
                activity.getApplication().sendBroadcast(new Intent("attach".equals(argument)
                        ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED));
                break;
            case ":printer":
                printer.paperOut = "paper-out".equals(argument);
                printer.coverOpen = "cover-open".equals(argument);
                break;
            default:
                out.println("< host lines: :wait MS, :keys TEXT, :usb attach|detach, :printer ready|paper-out|cover-open");
        }
    }

    /** Types text ("\n" is Enter) as a barcode scanner, a keyboard that is not virtual, sends it. */
    public void type(String text) {
        List<KeyEvent> events = new ArrayList<>();
        for (char c : text.toCharArray())
            if (c == '\n') {
                events.add(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                events.add(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            } else {
                for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{c}))
                    events.add(event);
            }
        InputDevice scanner = ShadowInputDevice.makeInputDeviceNamed("Barcode scanner");
        ReflectionHelpers.setField(scanner, "mId", SCANNER_ID);
        for (KeyEvent event : events) {
            KeyEvent scanned = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
                    event.getKeyCode(), 0, event.getMetaState(), SCANNER_ID, 0);
            ((ShadowInputEvent) Shadow.extract(scanned)).setDevice(scanner);
            activity.dispatchKeyEvent(scanned);
        }
    }

    /** A terminal paired over Bluetooth, under an address prefix the terminal's provider looks for. */
    private static void pairTerminal() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice terminal = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(terminal).setName("iPP320");
        shadowOf(adapter).setBondedDevices(Collections.singleton(terminal));
    }

    private static void addPresentationDisplay() throws Exception {
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        Method change = ShadowDisplayManager.class.getDeclaredMethod("changeDisplay", int.class, Consumer.class);
        change.setAccessible(true);
        change.invoke(null, id, (Consumer<org.robolectric.android.internal.DisplayConfig>) config -> {
            config.type = Display.TYPE_EXTERNAL;
            config.flags = Display.FLAG_PRESENTATION;
        });
    }
}
