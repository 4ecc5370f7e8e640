/*
 * Acts as a Sentry endpoint on loopback so tests can read what the SDK sends. An HTTP handler
 * decompresses gzip bodies and reads each envelope line by line, passing only event items to
 * receive. receive keeps the raw JSON in events and adds a one-line summary to summaries. Both
 * collections are written on the server's threads and read by tests.
 */
package com.galdanex.kasa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

/**
 * Receives what Sentry sends, on loopback: each envelope's events are kept, and summed up as
 * "user: exception or message (first frame)".
 */
public class SentryReceiver implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * CopyOnWriteArrayList, because handler threads append while a test reads.
     */
    public final List<JsonNode> events = new CopyOnWriteArrayList<>();
    public final BlockingQueue<String> summaries = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public SentryReceiver() throws IOException {
        // Port 0 picks a free port on loopback; a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
                body = new GZIPInputStream(body);
            BufferedReader envelope = new BufferedReader(new InputStreamReader(body, StandardCharsets.UTF_8));
            // The first line is the envelope header; after it come pairs of an item header line
            // and a payload line.
            envelope.readLine();
            for (String header; (header = envelope.readLine()) != null; ) {
                String payload = envelope.readLine();
                // Only items whose header type is "event" are kept; other items are read and
                // skipped.
                if (payload != null && "event".equals(JSON.readTree(header).path("type").asText()))
                    receive(JSON.readTree(payload));
            }
            // The declared length of 2 matches the "{}" body.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }

    public String dsn() {
        // In the DSN, the key is "public" and the project id is 1, on this server's port.
        return "http://public@127.0.0.1:" + server.getAddress().getPort() + "/1";
    }

    private void receive(JsonNode event) {
        events.add(event);
        JsonNode exception = event.path("exception").path("values").path(0);
        // A message event uses message.formatted, then message.message when that is missing. An
        // exception shows as module.type: value.
        String what = exception.isMissingNode()
                ? event.path("message").path("formatted").asText(event.path("message").path("message").asText())
                : exception.path("module").asText() + "." + exception.path("type").asText() + ": " + exception.path("value").asText();
        JsonNode frames = exception.path("stacktrace").path("frames");
        // Sentry lists frames outermost first, so the last frame is the innermost. With no frames,
        // the size is 0, path(-1) is missing and no suffix is added.
        JsonNode top = frames.path(frames.size() - 1);
        // A missing user shows as "-". The log event in the crash test would sum up as "-: till
        // opened".
        summaries.add(event.path("user").path("username").asText("-") + ": " + what
                + (top.isMissingNode() ? "" : " (" + top.path("module").asText() + "." + top.path("function").asText()
                + " " + top.path("filename").asText() + ":" + top.path("lineno").asText() + ")"));
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }
}
