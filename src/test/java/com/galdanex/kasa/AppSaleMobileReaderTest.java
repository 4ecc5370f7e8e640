/*
 * Drives card sales over the fenterio channel on the mobile reader and checks what Dart receives.
 * Each test opens the app through AppSaleCase.open, which returns false where Couchbase Lite's
 * natives cannot load, so the test ends there without failing. The tests then play sale,
 * configure, initialize and cancel calls through the console and read replies and pushes from the
 * printed output. Their order matters: a configure drops the account until the next initialize,
 * and only one sale runs at a time.
 */
package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Card sales through the app on the mobile card reader (mobile-reader wrapper and reader SDK
 * stand-in): the gateway stand-in's outcomes by amount, its errors, and a cancel, as Dart gets them.
 */
public class AppSaleMobileReaderTest extends AppSaleCase {
    /**
     * Passed to open as a key=value setting; AppHost sets it as a system property and clears it
     * again when the app closes.
     */
    static final String READER = "rua.reader.file=stubs/readers/swipe.properties";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void swipedSalesArePartlyApprovedOverTheLimitAndDeclinedAt13Cents() throws Exception {
        if (!open(READER))
            return;
        // An amount of 60000 is over the limit the test name speaks of, so only 50000 is approved,
        // as the reply's amount shows.
        JsonNode partly = sale("r1", 60000);
        assertEquals("PARTIALLY_APPROVED", partly.path("result").asText());
        assertTrue(partly.path("approved").asBoolean());
        assertEquals(50000, partly.path("amount").asLong());
        assertEquals("SWIPE", partly.path("cardEntry").asText());

        // The sale before has ended, so the next one runs.
        JsonNode declined = sale("r2", 1013);
        assertEquals("DECLINED", declined.path("result").asText());
        assertFalse(declined.path("approved").asBoolean());
        assertEquals("ND", declined.path("responseCode").asText());
        assertTrue(declined.path("authCode").isNull());
        assertFalse(declined.has("error"));
        // pushes() holds every push since the app started, the first sale's included, so the list
        // is cut at the last STARTING to check the second sale's run alone.
        assertSaleProgress(pushes().subList(pushes().lastIndexOf("transactionProgress STARTING"), pushes().size()));
    }

    @Test
    public void gatewayErrorsReachDartAsErrorRepliesWithTheGatewaysCodeNested() throws Exception {
        if (!open(READER))
            return;
        // The error reply's three JSON parts are code, message and details; the details'
        // nestedErrors carry the gateway's own code.
        List<JsonNode> tooMuch = error(saleCall("r1", 1000001));
        assertEquals("60", tooMuch.get(0).asText());
        assertEquals("ECLTransactionAmountInvalid", tooMuch.get(1).asText());
        assertEquals("5002", tooMuch.get(2).path("nestedErrors").path(0).path("code").asText());

        // A new configuration drops the account: no sale until it is initialized again, and wrong
        // credentials fail that.
        assertTrue(ok(String.format(CONFIGURE, "WRONG")).isNull());
        // After the new configure, a sale fails with 128 both before and after the refused
        // initialize.
        assertEquals("128", error(saleCall("r2", 1234)).get(0).asText());
        List<JsonNode> refused = error("fenterio initialize");
        assertEquals("80 ECLTransactionInvalidCredentials 4025", refused.get(0).asText() + " " + refused.get(1).asText()
                + " " + refused.get(2).path("nestedErrors").path(0).path("code").asText());
        assertEquals("128", error(saleCall("r3", 1234)).get(0).asText());

        assertTrue(ok(String.format(CONFIGURE, "PIN1234")).isNull());
        assertTrue(ok("fenterio initialize").isNull());
        // Initialized, a second initialize answers at once, without asking the SDK again.
        assertTrue(ok("fenterio initialize").isNull());
        // Splitting gives one piece more than there are pushes, hence the minus one; a repeated
        // initialize that asked the SDK again would make the count four.
        assertEquals(3, printed().split("<< fenterio accountInitialization").length - 1);
        assertTrue(sale("r4", 1234).path("approved").asBoolean());
    }

    @Test
    public void cancelDuringASaleEndsItAndAnotherSaleMeanwhileIsRefused() throws Exception {
        // The copied swipe reader file gets card.entry=none appended, which keeps the sale from
        // completing so it can be cancelled midway.
        File waiting = folder.newFile("reader.properties");
        Files.write(waiting.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/readers/swipe.properties")), "UTF-8")
                + "\ncard.entry=none\n").getBytes("UTF-8"));
        if (!open("rua.reader.file=" + waiting))
            return;
        // A trailing " &" plays the call in the background: play returns null at once, and the
        // sale's reply is printed later, which the awaitPrinted below waits for.
        assertNull(host.console.play(saleCall("r1", 1234) + " &"));
        awaitPrinted("<< fenterio transactionProgress \"CARD_READER_TRANSACTION_STARTED\"");
        // A second sale while the first is running is refused with code 30 rather than queued.
        List<JsonNode> busy = error(saleCall("r2", 1234));
        assertEquals("30 ECLTransactionOtherTransactionBeingProcessed", busy.get(0).asText() + " " + busy.get(1).asText());
        assertTrue(ok("fenterio cancel").isNull());
        awaitPrinted("< fenterio sale: error \"5\" \"ECLTransactionCanceled\" "
                + "{\"code\":\"5\",\"message\":\"ECLTransactionCanceled\",\"nestedErrors\":[]}\n");
        // Nothing is pending now: a cancel does nothing, and a sale runs.
        assertTrue(ok("fenterio cancel").isNull());
        // The property still names the waiting copy; pointing it back at the plain swipe file lets
        // the last sale complete, and since open registered this key it is still cleared on close.
        System.setProperty("rua.reader.file", "stubs/readers/swipe.properties");
        assertTrue(sale("r3", 1234).path("approved").asBoolean());
    }
}
