/*
 * Checks the database channel against a sync server reached through SyncServer: a document put on
 * the server reaches the app, documents the app upserts reach the server, and Dart hears how sync
 * goes. Replication runs asynchronously, so the loops poll between ":wait 100" host lines and give
 * up after 100 rounds, leaving the asserts after them to report a failure.
 */
package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

/** The database channel: sync with a CouchDB-protocol server on loopback, and the document count. */
public class DatabaseTest extends AppCase {

    @Test
    public void initializePullsAndPushesAndTellsDartHowSyncGoes() throws Exception {
        if (!start())
            return;
        // The System.nanoTime suffixes give each run fresh databases, so no earlier run's
        // documents enter the counts.
        String publicDb = "public-" + System.nanoTime(), privateDb = "private-" + System.nanoTime();
        String server = SyncServer.ensure(Integer.getInteger("kasa.sync.port", 5984), publicDb, privateDb);
        String auth = SyncServer.user() + ":" + SyncServer.password();
        String publicUrl = server + publicDb, privateUrl = server + privateDb;
        // 201 is the Created status for a PUT of a new document, here with id till.
        assertEquals(201, SyncServer.request("PUT", publicUrl + "/till", "{\"type\":\"Station\",\"name\":\"Till 1\",\"location\":\"Front\"}", auth));

        assertTrue(ok("database initialize {\"publicUrl\":\"" + publicUrl + "\",\"privateUrl\":\"" + privateUrl
                + "\",\"username\":\"" + SyncServer.user() + "\",\"password\":\"" + SyncServer.password() + "\"}").isNull());
        // Polling stops at the first nonzero count or after 100 rounds of 100 ms, about ten
        // seconds.
        for (int i = 0; i < 100 && ok("database getDocumentCount").asInt() == 0; i++)
            host.console.play(":wait 100");
        assertEquals(1, ok("database getDocumentCount").asInt());
        assertEquals("Till 1", ok("station getStation {\"id\":\"till\"}").path("name").asText());

        String item = upsert("inventory", "upsertItem", "{\"type\":\"Item\",\"name\":\"Cola\",\"price\":\"1.00\",\"itemType\":0}");
        String invoice = upsert("invoice", "upsertInvoice", "{\"type\":\"Invoice\",\"status\":0,\"total\":\"1.00\",\"updatedDate\":\"2024\"}");
        JsonNode pushed = null, pushedPrivate = null;
        // The public database needs two rows, the pulled till and the pushed item, and the private
        // one needs one, the invoice; both are read in each round, so pushedPrivate is set
        // whenever pushed is.
        for (int i = 0; i < 100 && (pushed == null || pushed.path("total_rows").asInt() < 2 || pushedPrivate.path("total_rows").asInt() < 1); i++) {
            host.console.play(":wait 100");
            pushed = JSON.readTree(SyncServer.get(publicUrl + "/_all_docs"));
            pushedPrivate = JSON.readTree(SyncServer.get(privateUrl + "/_all_docs"));
        }
        assertTrue(pushed.toString(), pushed.toString().contains("\"id\":\"" + item + "\""));
        assertTrue(pushedPrivate.toString(), pushedPrivate.toString().contains("\"id\":\"" + invoice + "\""));
        // The push text is matched exactly, so any other field order in the status map fails this
        // check.
        assertTrue(printed(), printed().contains("<< database syncChanged {\"completedChangeCount\":1,\"changeCount\":1,\"status\":\"REPLICATION_IDLE\"}"));
    }
}
