/*
 * Exercises the inventory channel end to end: each test seeds items and categories through the
 * shared helpers, then asserts what the query, lookup and delete calls answer. Items are made by
 * one helper that fixes price and item type. Ids returned by earlier upserts are woven into later
 * JSON arguments, so the calls within a test must run in order. An error answer is read as a list:
 * index 0 is the exception class, index 1 its message and index 2 its details.
 */
package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The inventory channel over the public database: categories, items and their views. */
public class InventoryTest extends AppCase {

    /**
     * The extra JSON in more is pasted in just before the closing brace, so it must start with a
     * comma or be empty. The id the upsert answers is returned.
     */
    private String item(String name, String more) throws Exception {
        return upsert("inventory", "upsertItem", "{\"type\":\"Item\",\"name\":\"" + name + "\",\"price\":\"1.00\",\"itemType\":0" + more + "}");
    }

    @Test
    public void categoriesAndItemsAreKeptFoundAndDeleted() throws Exception {
        // When start answers false, the test ends with nothing asserted.
        if (!start())
            return;
        String cola = item("Coca Cola 12 OZ", ",\"department\":\"Drinks\",\"barcodes\":[\"ABC123\"],"
                + "\"vendors\":[{\"vendorId\":\"v1\",\"partNumber\":\"PN-7\",\"caseSize\":\"24\"}]");
        // The pack lists cola among its own items; getItemsByChild below depends on that.
        String pack = item("Cola Pack", ",\"department\":\"Drinks\",\"items\":[\"" + cola + "\"]");
        String fries = item("Fries", ",\"department\":\"Kitchen\"");
        String drinks = upsert("inventory", "upsertCategory", "{\"type\":\"Category\",\"name\":\"drinks\",\"items\":[\"" + cola + "\",\"" + pack + "\"]}");
        // This category is hidden but still listed by getCategories.
        upsert("inventory", "upsertCategory", "{\"type\":\"Category\",\"name\":\"Zebra\",\"hidden\":true,\"items\":[\"" + fries + "\"]}");

        // Names come back in code-point order: 'Z' (0x5A) sorts before 'd' (0x64), so "Zebra"
        // precedes "drinks".
        assertEquals(Arrays.asList("Zebra", "drinks"), field(ok("inventory getCategories"), "name"));
        assertEquals(Collections.singletonList(drinks), field(ok("inventory getCategoriesByItem {\"id\":\"" + pack + "\"}"), "id"));
        assertEquals("drinks", ok("inventory getCategory {\"id\":\"" + drinks + "\"}").path("name").asText());
        // Both cola and pack are in Drinks, yet each department appears once.
        assertEquals(Arrays.asList("Drinks", "Kitchen"), field(ok("inventory getAllDepartments"), null));
        JsonNode inDrinks = ok("inventory getItemsByCategory {\"id\":\"" + drinks + "\"}");
        assertEquals(2, inDrinks.size());
        // An unknown id such as "gone" is skipped rather than failing the call.
        assertEquals(Collections.singletonList("Fries"), field(ok("inventory getItemsById {\"ids\":[\"" + fries + "\",\"gone\"]}"), "name"));
        // The barcode was stored as "ABC123", so the lookup ignores case.
        assertEquals(Collections.singletonList(cola), field(ok("inventory getItemsByBarcode {\"barcode\":\"abc123\"}"), "id"));
        assertEquals(Collections.singletonList(pack), field(ok("inventory getItemsByChild {\"id\":\"" + cola + "\"}"), "id"));
        // The part number is stored as "PN-7" but is found with "pn-7", and the row answers
        // "pn-7", along with the item's id, name and case size.
        JsonNode part = ok("inventory getItemsByPartNumber {\"vendorId\":\"v1\",\"partNumber\":\"pn-7\"}").path(0);
        assertEquals(cola + " Coca Cola 12 OZ 24 pn-7", part.path("itemId").asText() + " " + part.path("itemName").asText()
                + " " + part.path("caseSize").asText() + " " + part.path("partNumber").asText());
        assertEquals("Fries", ok("inventory getItem {\"id\":\"" + fries + "\"}").path("name").asText());

        // Deletes answer with JSON null.
        assertTrue(ok("inventory deleteItem {\"id\":\"" + fries + "\"}").isNull());
        assertTrue(ok("inventory deleteCategory {\"id\":\"" + drinks + "\"}").isNull());
        // Deleting drinks leaves the hidden Zebra category as the only one.
        assertEquals(Collections.singletonList("Zebra"), field(ok("inventory getCategories"), "name"));
        assertEquals("Document not found", error("inventory getItem {\"id\":\"" + fries + "\"}").get(1).asText());
        assertEquals("Document not found", error("inventory deleteCategory {\"id\":\"" + drinks + "\"}").get(1).asText());
    }

    @Test
    public void unknownIdsAndMissingArgumentsAnswerWithErrors() throws Exception {
        if (!start())
            return;
        // A missing category fails synchronously with a plain java.lang.Exception.
        assertEquals("class java.lang.Exception", error("inventory getCategory {\"id\":\"nope\"}").get(0).asText());
        // An async failure reaches Dart too: its details are the stack trace as text.
        List<JsonNode> async = error("inventory getItemsByCategory {\"id\":\"nope\"}");
        assertEquals("Document not found", async.get(1).asText());
        assertTrue(async.get(2).asText(), async.get(2).asText().contains("QueryService.getDocument"));
        // An update by id with an empty map still fails when the document does not exist.
        assertEquals("Document not found", error("inventory upsertItem {\"id\":\"nope\",\"map\":{}}").get(1).asText());
        // With no ids given, the answer is an empty list rather than an error.
        assertEquals("[]", ok("inventory getItemsById {}").toString());
        assertEquals("[]", ok("inventory getItemsByName {\"name\":\"  \"}").toString());
        // getItems has no handler on this channel.
        assertEquals("notImplemented", host.console.play("inventory getItems"));
    }

    @Test
    public void namesAreFoundByWordAndOrderedByLikeness() throws Exception {
        if (!start())
            return;
        item("Coca Cola 12 OZ", "");
        item("Colander", "");
        item("Pepsi", "");
        // The index holds each word of a longer name; the query starts at the word and has no end.
        assertEquals(Arrays.asList("Colander", "Coca Cola 12 OZ", "Pepsi"), field(ok("inventory getItemsByName {\"name\":\"Cola\"}"), "name"));
        // Every word in the other names ("12", "coca", "cola", "colander", "oz") sorts before
        // "pepsi", so only Pepsi falls in the range.
        assertEquals(Collections.singletonList("Pepsi"), field(ok("inventory getItemsByName {\"name\":\"pepsi\"}"), "name"));
    }

    @Test
    public void barcodesMatchExactlyInAnyCase() throws Exception {
        if (!start())
            return;
        item("Cola", ",\"barcodes\":[\"ABC123\",\"X9\"]");
        assertEquals(1, ok("inventory getItemsByBarcode {\"barcode\":\"x9\"}").size());
        assertEquals(1, ok("inventory getItemsByBarcode {\"barcode\":\"ABC123\"}").size());
        // A barcode prefix does not match; only the whole code does.
        assertEquals(0, ok("inventory getItemsByBarcode {\"barcode\":\"abc12\"}").size());
    }

    @Test
    public void anUpsertChangesOnlyTheFieldsItNames() throws Exception {
        if (!start())
            return;
        String id = item("Cola", ",\"department\":\"Drinks\",\"barcodes\":[\"c1\"]");
        // The update form carries the id plus a map of the fields to change, and answers the id.
        assertEquals(id, ok("inventory upsertItem {\"id\":\"" + id + "\",\"map\":{\"name\":\"Cola Zero\",\"price\":\"2.00\"}}").asText());
        JsonNode item = ok("inventory getItem {\"id\":\"" + id + "\"}");
        assertEquals("Cola Zero 2.00 Drinks", item.path("name").asText() + " " + item.path("price").asText() + " " + item.path("department").asText());
        // A revision that starts with "2-" is the second generation, left by the one update.
        assertTrue(item.path("_rev").asText().startsWith("2-"));
        // The barcode and the department were not named in the map, so they survive unchanged.
        assertEquals(1, ok("inventory getItemsByBarcode {\"barcode\":\"c1\"}").size());
        assertEquals("[\"Drinks\"]", ok("inventory getAllDepartments").toString());
    }
}
