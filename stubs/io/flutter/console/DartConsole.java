// Part of the Flutter engine stand-in: plays the Dart side of a FlutterView's channels from text.
// Each input line is one call, "<channel> <method> [<JSON arguments>]" (a channel without a dot is
// taken under the app's package name); the console prints the call, then its reply (success value,
// error code/message/details, notImplemented, or "no reply" after flutter.console.timeout ms,
// default 10000), and every call the app pushes to Dart as it comes. Lines starting with ":" are the
// host's: ":wait <ms>" keeps the app running for that long; the others go to the Host. A call ending
// in " &" is sent without waiting, as Dart's calls do not wait for each other (a cancel during a
// sale); its reply is printed when it comes, after the call's channel and method.
package io.flutter.console;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DartConsole implements FlutterView.DartListener {
    /** The program that hosts the app: it runs the app's main thread and takes the ":" lines. */
    public interface Host {
        /** Runs what is due on the app's main thread. */
        void idle();

        void command(String line) throws Exception;
    }

    private static final String END = new String("end of input");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final FlutterView view;
    private final String prefix;
    private final Host host;
    private final PrintStream out;
    private final long timeout = Long.getLong("flutter.console.timeout", 10000);

    public DartConsole(FlutterView view, String packageName, Host host, PrintStream out) {
        this.view = view;
        this.prefix = packageName + ".";
        this.host = host;
        this.out = out;
        view.setDartListener(this);
    }

    /** Plays every line of in, keeping the app's main thread running in between. */
    public void run(final BufferedReader in) throws Exception {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; )
                    lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "dart-console");
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = lines.poll(10, TimeUnit.MILLISECONDS)) != END; ) {
            host.idle();
            if (line != null)
                play(line.trim());
        }
        host.idle();
    }

    /** Plays one line; returns the reply as printed after "< ", or null for a host line or a call not waited for. */
    public String play(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#"))
            return null;
        out.println("> " + line);
        if (line.startsWith(":wait ")) {
            idleFor(Long.parseLong(line.substring(6).trim()));
            return null;
        }
        if (line.startsWith(":")) {
            host.command(line);
            host.idle();
            return null;
        }
        final boolean waits = !line.endsWith(" &");
        String[] parts = (waits ? line : line.substring(0, line.length() - 2)).split("\\s+", 3);
        if (parts.length < 2) {
            out.println("< usage: <channel> <method> [<JSON arguments>]");
            return null;
        }
        Object arguments = parts.length > 2 ? JSON.readValue(parts[2], Object.class) : null;
        final String[] reply = {null};
        final String call = parts[0] + " " + parts[1];
        view.call(parts[0].contains(".") ? parts[0] : prefix + parts[0], parts[1], arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply("success " + json(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                reply("error " + json(code) + " " + json(message) + " " + json(details));
            }

            @Override
            public void notImplemented() {
                reply("notImplemented");
            }

            private void reply(String answer) {
                reply[0] = answer;
                if (!waits)
                    out.println("< " + call + ": " + answer);
            }
        });
        if (!waits)
            return null;
        long end = System.currentTimeMillis() + timeout;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            host.idle();
            if (reply[0] == null)
                Thread.sleep(5);
        }
        String answer = reply[0] == null ? "no reply" : reply[0];
        out.println("< " + answer);
        return answer;
    }

    private void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host.idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void onCall(String channel, MethodCall call) {
        String name = channel.startsWith(prefix) ? channel.substring(prefix.length()) : channel;
        out.println("<< " + name + " " + call.method + " " + json(call.arguments));
    }

    private static String json(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            return String.valueOf(value);
        }
    }
}
