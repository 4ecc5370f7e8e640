/*
 * Stands in for a raw receipt printer on a loopback port. A daemon thread accepts one connection
 * at a time and parses its bytes as ESC/POS. Printed lines, cuts and drawer kicks go into the
 * events queue as strings. Real-time status requests are answered from the paperOut and coverOpen
 * flags, which a test may flip while a connection is open.
 */
package com.galdanex.kasa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A raw ESC/POS receipt printer on loopback, for the printer kit's port: it turns what it receives
 * into events ("text: ...", "cut", "drawer pin N") and answers real-time status requests from its
 * paper and cover state.
 */
public class LoopbackPrinter implements AutoCloseable {
    /**
     * Filled by the server thread and drained by tests; the queue is thread-safe.
     */
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Both flags are volatile because the test thread writes them and the server thread reads
     * them.
     */
    public volatile boolean paperOut;
    public volatile boolean coverOpen;
    private final ServerSocket server;

    public LoopbackPrinter() throws IOException {
        // Port 0 asks for a free port, and the socket is bound only to loopback, with a backlog of
        // 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                // Connections are served serially; the next accept waits until serve returns.
                while (true)
                    serve(server.accept());
            } catch (IOException closed) {
                // Closed.
            }
        }, "loopback-printer");
        // Daemon, so a printer left open does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                if (b == 0x1B || b == 0x1D || b == 0x10) {
                    int command = in.read();
                    // This is DLE EOT n, the real-time status request. The reply is always 0x12,
                    // plus 0x60 for n=4 when paperOut is set, plus 0x04 for n=2 when coverOpen is
                    // set. For example, n=4 with paper out gives 0x72.
                    if (b == 0x10 && command == 0x04) {
                        int n = in.read();
                        out.write(0x12 | (n == 4 && paperOut ? 0x60 : 0) | (n == 2 && coverOpen ? 0x04 : 0));
                        out.flush();
                    } else if (b == 0x1D && command == 'V') {
                        in.read();
                        in.read();
                        flush(line);
                        events.add("cut");
                    } else if (b == 0x1B && command == 'p') {
                        // ESC p: the pin byte is reported, and the two bytes after it are
                        // consumed.
                        int pin = in.read();
                        in.read();
                        in.read();
                        events.add("drawer pin " + pin);
                    } else if (b == 0x1B && command == 'a') {
                        // The one parameter byte of ESC a (justification) is dropped. Other
                        // commands lose only their command byte.
                        in.read();
                    }
                } else if (b == '\n') {
                    // The 0 marker makes a blank line non-empty, so "\n" alone still yields the
                    // event "text: "; flush strips the marker off again.
                    line.write(0);
                    flush(line);
                } else {
                    line.write(b);
                }
            }
            // Text left without a newline when the peer closes is still reported.
            flush(line);
        } catch (IOException e) {
            // A read failure ends this connection only; it is reported as an event.
            events.add("error " + e);
        }
    }

    private void flush(ByteArrayOutputStream line) {
        if (line.size() > 0) {
            String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
            events.add("text: " + (text.endsWith("\0") ? text.substring(0, text.length() - 1) : text));
        }
        line.reset();
    }

    @Override
    public void close() {
        try {
            // Closing the socket makes accept throw, which ends the server thread.
            server.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
