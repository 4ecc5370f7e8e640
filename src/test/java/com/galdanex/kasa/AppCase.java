package com.galdanex.kasa;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app started as its start command starts it (AppHost), with the tests playing the Dart side
 * through the Flutter stand-in's console. Couchbase Lite's natives exist for x86 only: on other
 * machines the app cannot open its databases, so there start() checks that the app fails exactly
 * there and returns false.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    static final ObjectMapper JSON = new ObjectMapper();
    static final boolean DATABASE_RUNS = Arrays.asList("amd64", "x86_64", "x86", "i386", "i686")
            .contains(System.getProperty("os.arch"));

    protected AppHost host;
    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();

    protected boolean start(String... settings) throws Exception {
        if (!DATABASE_RUNS) {
            try {
                AppHost.start(new PrintStream(output, true), settings).close();
                fail("the app opened its databases without Couchbase Lite's natives");
            } catch (Throwable e) {
                for (Throwable cause = e; ; cause = cause.getCause()) {
                    assertTrue("not the natives: " + e, cause != null);
                    if (cause instanceof UnsatisfiedLinkError)
                        break;
                }
            }
            return false;
        }
        host = AppHost.start(new PrintStream(output, true, "UTF-8"), settings);
        return true;
    }

    @After
    public void close() {
        if (host != null)
            host.close();
    }

    /** What the host and console printed so far. */
    protected String printed() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Plays a call; its success value. */
    protected JsonNode ok(String call) throws Exception {
        String reply = host.console.play(call);
        assertTrue(call + " -> " + reply, reply.startsWith("success "));
        return JSON.readTree(reply.substring(8));
    }

    /** Plays a call; its error's code, message and details. */
    protected List<JsonNode> error(String call) throws Exception {
        String reply = host.console.play(call);
        assertTrue(call + " -> " + reply, reply.startsWith("error "));
        List<JsonNode> parts = new ArrayList<>();
        try (JsonParser parser = JSON.getFactory().createParser(reply.substring(6))) {
            while (parser.nextToken() != null)
                parts.add(JSON.readTree(parser));
        }
        return parts;
    }

    /** Plays an upsert; the id it replies. */
    protected String upsert(String channel, String method, String map) throws Exception {
        return ok(channel + " " + method + " {\"map\":" + map + "}").asText();
    }

    /** The values of one field (null: the values themselves) over a list reply. */
    protected static List<String> field(JsonNode rows, String name) {
        List<String> values = new ArrayList<>();
        for (JsonNode row : rows)
            values.add(name == null ? row.asText() : row.path(name).asText());
        return values;
    }
}
