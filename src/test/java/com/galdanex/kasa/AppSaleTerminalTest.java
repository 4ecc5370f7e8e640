/*
 * Runs one swipe sale on a terminal paired over Bluetooth, chosen by rba.terminal.file, and checks
 * the approved reply's fields and the order in which Dart hears the pushes.
 */
package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.util.List;

/**
 * A card sale through the app on the payment terminal (terminal wrapper, terminal SDK stand-in,
 * paired over Bluetooth by the host), whose native library the build provides.
 */
public class AppSaleTerminalTest extends AppSaleCase {

    @Test
    public void swipedSaleIsApprovedAndDartHearsEachStepInOrder() throws Exception {
        if (!open("rba.terminal.file=stubs/terminals/us-swipe.properties"))
            return;
        JsonNode outcome = sale("r1", 1234);
        assertEquals("APPROVED", outcome.path("result").asText());
        assertTrue(outcome.path("approved").asBoolean());
        assertEquals("AA", outcome.path("responseCode").asText());
        assertEquals(1234, outcome.path("amount").asLong());
        // The masked number keeps the first six and last four digits; joining four fields shows
        // all of them in one failure message.
        assertEquals("415928******2221 VISA CREDIT SWIPE", outcome.path("maskPan").asText() + " "
                + outcome.path("cardScheme").asText() + " " + outcome.path("cardType").asText() + " "
                + outcome.path("cardEntry").asText());
        // Auth code, id and date vary between runs, so only the code's length and the presence of
        // the other two are fixed.
        assertEquals(6, outcome.path("authCode").asText().length());
        assertTrue(outcome.toString(), outcome.path("id").asText().length() > 0 && outcome.path("date").asLong() > 0);

        List<String> pushes = pushes();
        assertEquals(pushes.toString(), "accountInitialization", pushes.get(0));
        // deviceDetection must come after the first push, accountInitialization, and before the
        // swipe's progress push, so the terminal is found before the card is read.
        assertTrue(pushes.toString(), pushes.indexOf("deviceDetection") > 0
                && pushes.indexOf("deviceDetection") < pushes.indexOf("transactionProgress CARD_SWIPED"));
        assertSaleProgress(pushes);
    }
}
