/*
 * Exercises the invoice, payout and purchase channels. Each test seeds documents through upsert
 * helpers and then checks the filters, orderings, paging and deletes those channels answer. Dates
 * are stored as text, so range bounds compare as strings. The ids kept from the seeding are what
 * later assertions compare against.
 */
package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The invoice, payout and purchase channels over the private database. */
public class SalesTest extends AppCase {

    /**
     * Builds an invoice with the given status, total and updatedDate. Cash and a single Cola line
     * both equal the total.
     */
    private String invoice(int status, String total, String date) throws Exception {
        return upsert("invoice", "upsertInvoice", "{\"type\":\"Invoice\",\"status\":" + status + ",\"total\":\"" + total
                + "\",\"updatedDate\":\"" + date + "\",\"cash\":\"" + total + "\",\"items\":[{\"itemId\":\"i1\",\"name\":\"Cola\","
                + "\"quantity\":1,\"unitPrice\":\"" + total + "\"}]}");
    }

    @Test
    public void invoicesAreKeptListedByStateAndDateAndPurged() throws Exception {
        if (!start())
            return;
        // Statuses 0 to 3: these tests treat 0 and 1 as pending, 2 as sold and 3 as refunded.
        String open = invoice(0, "5.00", "2024-01-01T09:00");
        String held = invoice(1, "20.00", "2024-01-03T09:00");
        String sold1 = invoice(2, "10.00", "2024-01-02T10:00");
        String sold2 = invoice(2, "10.00", "2024-01-04T10:00");
        String refunded = invoice(3, "7.00", "2024-01-05T10:00");

        assertEquals("5.00", ok("invoice getInvoice {\"id\":\"" + open + "\"}").path("total").asText());
        // Equal keys come in document id order.
        assertEquals(new java.util.TreeSet<>(Arrays.asList(sold1, sold2)),
                new java.util.TreeSet<>(field(ok("invoice getAllInvoices {\"total\":\"10.00\"}"), "id")));
        // Totals sort descending as text: "7.00" > "5.00" > "20.00" > "10.00", so 20.00 lands
        // below 5.00.
        assertEquals(Arrays.asList("7.00", "5.00", "20.00", "10.00", "10.00"), field(ok("invoice getAllInvoices {}"), "total"));
        // Pending covers statuses 0 and 1, newest first: held (01-03) comes before open (01-01).
        assertEquals(Arrays.asList(held, open), field(ok("invoice getPendingInvoices"), "id"));
        // Bounds compare as text. "2024-01-05T10:00" sorts below "2024-01-05T23" but above
        // "2024-01-05", so the T23 makes the whole of 01-05 count.
        String range = "\"from\":\"2024-01-02\",\"to\":\"2024-01-05T23\"";
        // Completed covers statuses 2 and 3, newest first.
        assertEquals(Arrays.asList(refunded, sold2, sold1), field(ok("invoice getCompletedInvoices {" + range + "}"), "id"));
        // skip and take page through the same ordering: skipping refunded and taking one leaves
        // sold2.
        assertEquals(Collections.singletonList(sold2), field(ok("invoice getCompletedInvoices {" + range + ",\"skip\":1,\"take\":1}"), "id"));
        // A from bound later than the to bound gives an empty list, not an error.
        assertEquals("[]", ok("invoice getCompletedInvoices {\"from\":\"2024-01-05\",\"to\":\"2024-01-02\"}").toString());
        // Sold items come only from status 2, so the refunded invoice is left out. Rows are oldest
        // first, each with the invoice id, the item name and the invoice date.
        JsonNode sold = ok("invoice getSoldItems {" + range + "}");
        assertEquals(Arrays.asList(sold1, sold2), field(sold, "id"));
        assertEquals("Cola 2024-01-02T10:00", sold.path(0).path("name").asText() + " " + sold.path(0).path("updatedDate").asText());

        assertTrue(ok("invoice deleteInvoice {\"id\":\"" + open + "\"}").isNull());
        assertEquals(Collections.singletonList(held), field(ok("invoice getPendingInvoices"), "id"));
        assertEquals("Document not found", error("invoice getInvoice {\"id\":\"" + open + "\"}").get(1).asText());
        // An update by id fails once the invoice is deleted.
        assertEquals("Document not found", error("invoice upsertInvoice {\"id\":\"" + open + "\",\"map\":{}}").get(1).asText());
    }

    @Test
    public void payoutsAreListedNewestFirstWithinTheirDates() throws Exception {
        if (!start())
            return;
        for (String date : new String[]{"2024-02-01", "2024-02-03", "2024-02-02"})
            upsert("payout", "upsertPayout", "{\"type\":\"Payout\",\"updatedDate\":\"" + date + "\",\"amount\":\"3.00\",\"memo\":\"ice\"}");
        // This payout has no updatedDate. The unfiltered list below holds only the three dated
        // ones.
        upsert("payout", "upsertPayout", "{\"type\":\"Payout\",\"amount\":\"9.00\"}");

        assertEquals(Arrays.asList("2024-02-03", "2024-02-02", "2024-02-01"), field(ok("payout getPayouts {}"), "updatedDate"));
        // Equal from and to bounds include that single day.
        JsonNode some = ok("payout getPayouts {\"from\":\"2024-02-02\",\"to\":\"2024-02-02\"}");
        assertEquals(1, some.size());
        assertEquals("3.00 ice", some.path(0).path("amount").asText() + " " + some.path(0).path("memo").asText());
    }

    @Test
    public void purchasesAreListedByCostAndByTheItemsTheyBrought() throws Exception {
        if (!start())
            return;
        String ordered = upsert("purchase", "upsertPurchase", "{\"type\":\"Purchase\",\"status\":1,\"cost\":\"40.00\","
                + "\"updatedDate\":\"2024-03-01\",\"vendorObject\":{\"name\":\"Alpha\"}}");
        String received = upsert("purchase", "upsertPurchase", "{\"type\":\"Purchase\",\"status\":2,\"cost\":\"12.00\","
                + "\"updatedDate\":\"2024-03-02\",\"items\":[{\"itemId\":\"cola\",\"unitCount\":\"24\",\"unitCost\":\"0.50\"},"
                + "{\"itemId\":\"fries\",\"unitCount\":\"5\",\"unitCost\":\"1.00\"}]}");
        upsert("purchase", "upsertPurchase", "{\"type\":\"Purchase\",\"status\":2,\"cost\":\"6.00\",\"updatedDate\":\"2024-03-03\","
                + "\"items\":[{\"itemId\":\"cola\",\"unitCount\":\"12\",\"unitCost\":\"0.50\"}]}");

        assertEquals("Alpha", ok("purchase getPurchase {\"id\":\"" + ordered + "\"}").path("vendorObject").path("name").asText());
        // All statuses are listed, newest first by updatedDate.
        assertEquals(Arrays.asList("2024-03-03", "2024-03-02", "2024-03-01"), field(ok("purchase getAllPurchases {}"), "updatedDate"));
        assertEquals(Collections.singletonList(received), field(ok("purchase getAllPurchases {\"cost\":\"12.00\"}"), "id"));
        JsonNode cola = ok("purchase getItemPurchases {\"itemId\":\"cola\"}");
        // Rows for one item come newest purchase first, so the "12" from 03-03 precedes the "24"
        // from 03-02.
        assertEquals(Arrays.asList("12", "24"), field(cola, "unitCount"));
        // Each row names the purchase it came from.
        assertEquals(received, cola.path(1).path("purchaseId").asText());

        assertTrue(ok("purchase deletePurchase {\"id\":\"" + ordered + "\"}").isNull());
        assertEquals(2, ok("purchase getAllPurchases {}").size());
        // A second delete of the same id answers Document not found.
        assertEquals("Document not found", error("purchase deletePurchase {\"id\":\"" + ordered + "\"}").get(1).asText());
    }
}
