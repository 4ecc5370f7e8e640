/*
 * Exercises the user, station and vendor channels over the public database. Users are seeded
 * through a helper with a cashier role and then found by password hash, listed and deleted.
 * Stations and vendors are written through upsertUser with their own type, then read through their
 * channels. Error answers are lists whose index 1 is the message.
 */
package com.galdanex.kasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.util.Arrays;

/** The user, station and vendor channels over the public database. */
public class StaffTest extends AppCase {

    /**
     * Every user gets the single role "cashier".
     */
    private String user(String first, String last, String hash) throws Exception {
        return upsert("user", "upsertUser", "{\"type\":\"User\",\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\",\"passwordHash\":\"" + hash + "\",\"roles\":[\"cashier\"]}");
    }

    @Test
    public void usersLogInByPasswordHashAndAreListedByName() throws Exception {
        if (!start())
            return;
        String ana = user("Ana", "Bo", "AB12");
        user("zed", "Y", "ff00");
        String cy = user("Cy", "D", "cd34");

        // The hash was stored as "AB12" and is found with "ab12", so the match ignores case.
        assertEquals(ana, ok("user getUserByPassword {\"passwordHash\":\"ab12\"}").path("_id").asText());
        // An unknown hash answers null rather than an error.
        assertTrue(ok("user getUserByPassword {\"passwordHash\":\"0000\"}").isNull());
        assertEquals("Cy", ok("user getUser {\"id\":\"" + cy + "\"}").path("firstName").asText());
        JsonNode all = ok("user getAllUsers");
        // The listed name joins first and last name with a space.
        assertEquals(Arrays.asList("Ana Bo", "Cy D", "zed Y"), field(all, "name"));
        assertEquals("[\"cashier\"]", all.path(0).path("roles").toString());
        // userId carries the document id.
        assertEquals(ana, all.path(0).path("userId").asText());

        assertTrue(ok("user deleteUser {\"id\":\"" + ana + "\"}").isNull());
        assertTrue(ok("user getUserByPassword {\"passwordHash\":\"AB12\"}").isNull());
        assertEquals(Arrays.asList("Cy D", "zed Y"), field(ok("user getAllUsers"), "name"));
        // A deleted user's getUser fails with a NullPointerException, while deleting an unknown id
        // answers Document not found.
        assertEquals("class java.lang.NullPointerException", error("user getUser {\"id\":\"" + ana + "\"}").get(0).asText());
        assertEquals("Document not found", error("user deleteUser {\"id\":\"nope\"}").get(1).asText());
    }

    @Test
    public void aPasswordHashSharedByTwoUsersAnswersWithAnError() throws Exception {
        if (!start())
            return;
        user("Ana", "Bo", "same");
        user("Cy", "D", "SAME");
        // "same" and "SAME" count as one hash, so the lookup finds two users and fails.
        assertEquals("Multiple results found.", error("user getUserByPassword {\"passwordHash\":\"same\"}").get(1).asText());
    }

    // Stations and vendors come into the public database by sync; here they are written as any document.

    @Test
    public void stationsAreFoundAndListed() throws Exception {
        if (!start())
            return;
        String till = upsert("user", "upsertUser", "{\"type\":\"Station\",\"name\":\"Till 1\",\"location\":\"Front\"}");
        upsert("user", "upsertUser", "{\"type\":\"Station\",\"name\":\"Bar\",\"location\":\"Back\"}");
        assertEquals("Front", ok("station getStation {\"id\":\"" + till + "\"}").path("location").asText());
        JsonNode stations = ok("station getStations");
        assertEquals(2, stations.size());
        // The station view holds name, location and stationId (the document id), in that key
        // order.
        assertTrue(stations.toString(), stations.toString().contains("{\"name\":\"Till 1\",\"location\":\"Front\",\"stationId\":\"" + till + "\"}"));
        assertEquals("Document not found", error("station getStation {\"id\":\"nope\"}").get(1).asText());
    }

    @Test
    public void vendorsAreFoundAndListedWhateverTheirCase() throws Exception {
        if (!start())
            return;
        String beta = upsert("user", "upsertUser", "{\"type\":\"Vendor\",\"name\":\"beta\"}");
        upsert("user", "upsertUser", "{\"type\":\"Vendor\",\"name\":\"Alpha\"}");
        assertEquals("beta", ok("vendor getVendor {\"id\":\"" + beta + "\"}").path("name").asText());
        JsonNode vendors = ok("vendor getAllVendors");
        assertEquals(Arrays.asList("Alpha", "beta"), field(vendors, "name"));
        // vendorId carries the document id; beta is second, after Alpha.
        assertEquals(beta, vendors.path(1).path("vendorId").asText());
        // With no id given, the lookup answers Document not found.
        assertEquals("Document not found", error("vendor getVendor {}").get(1).asText());
    }
}
