package com.galdanex.kasa;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The database sync server on loopback: npm's pouchdb-server (CouchDB protocol), in memory. It is
 * used if one already answers on the port (as .ci/run starts it), else started here and ended with
 * this JVM; the user kasa.sync.user/kasa.sync.password (default kasa/kasa) and the databases asked
 * for are created on it (as anyone is admin on it).
 */
public final class SyncServer {
    private SyncServer() {
    }

    /** The server's URL, with the user and the databases created. */
    public static synchronized String ensure(int port, String... databases) {
        String url = "http://127.0.0.1:" + port + "/";
        try {
            if (!answers(url)) {
                // It writes config.json and log.txt into its working folder: a build folder.
                File folder = new File(System.getProperty("build.dir", "target"), "sync-server");
                folder.mkdirs();
                Process process = new ProcessBuilder("pouchdb-server", "--in-memory", "--host", "127.0.0.1",
                        "--port", String.valueOf(port)).directory(folder)
                        .redirectErrorStream(true)
                        .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "kasa-sync-server.log"))
                        .start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                for (int i = 0; i < 300 && !answers(url); i++)
                    Thread.sleep(100);
            }
            String user = user(), password = password();
            request("PUT", url + "_users/org.couchdb.user:" + user, "{\"name\":\"" + user + "\",\"password\":\""
                    + password + "\",\"roles\":[],\"type\":\"user\"}", null);
            for (String database : databases)
                request("PUT", url + database, null, null);
            return url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("no sync server at " + url, e);
        }
    }

    public static String user() {
        return System.getProperty("kasa.sync.user", "kasa");
    }

    public static String password() {
        return System.getProperty("kasa.sync.password", "kasa");
    }

    /** Sends a request as the sync user; returns the status code. */
    public static int request(String method, String url, String body, String auth) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (auth != null)
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    /** The body of a GET as the sync user. */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((user() + ":" + password()).getBytes(StandardCharsets.UTF_8)));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static boolean answers(String url) {
        try {
            return request("GET", url, null, null) == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
