package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.util.List;

/** A card sale through the app on the simulated reader, with the EMV key update the gateway asks for. */
public class AppSaleSimulatedReaderTest extends AppSaleCase {

    @Test
    public void swipedSaleIsApprovedThenTheKeysAreUpdatedAsTheGatewayAsks() throws Exception {
        if (!open("fenterio.simulator=true", "fenterio.gateway.emvKeyUpdate=Y"))
            return;
        // The sale's reply arrives before the key update ends, so the update's completion push is
        // awaited on its own.
        JsonNode outcome = sale("r1", 1234);
        assertEquals("APPROVED SWIPE 1234", outcome.path("result").asText() + " " + outcome.path("cardEntry").asText()
                + " " + outcome.path("amount").asLong());
        awaitPrinted("<< fenterio updateKeysProgress \"DEVICE_KEYS_UPDATE_COMPLETED\"");

        List<String> pushes = pushes();
        assertEquals(pushes.toString(), "accountInitialization", pushes.get(0));
        // Cutting the list where the key update starts checks that the sale's whole progress run,
        // ending in TRANSACTION_COMPLETED, lies before it.
        assertSaleProgress(pushes.subList(0, pushes.indexOf("updateKeysProgress DEVICE_KEYS_UPDATE_STARTED")));
        assertTrue(pushes.toString(), pushes.indexOf("transactionProgress TRANSACTION_COMPLETED")
                < pushes.indexOf("updateKeysProgress DEVICE_KEYS_UPDATE_STARTED"));
        assertEquals(pushes.toString(), "updateKeysProgress DEVICE_KEYS_UPDATE_COMPLETED", pushes.get(pushes.size() - 1));
    }
}
