/*
 * Runs Requester end to end against an item server started in-process on a free port, which is
 * registered as the default configuration before any test runs. Tests chain request(), path,
 * parameters and a verb, then read the reply as an object, a list, a raw Response or printed text.
 * All tests share one server and its stored items, so most assertions filter by unique names or
 * ids.
 */
package com.cc.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.example.Example.ItemParam;
import com.cc.rest.example.Example.ItemPath;
import com.cc.rest.error.CCRestException;
import com.cc.rest.stub.ItemServer;
import com.cc.rest.stub.ItemServer.Item;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequesterTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 binds a free port, and the actual port is read back from the server address.
        server = ItemServer.start(0);
        ClientConfigurator.configure("defaultConfiguration", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static Item post(final String name, final Date created) throws Exception {
        Item item = new Item();
        item.name = name;
        item.created = created;
        return Requester.request().path(ItemPath.ITEMS).post(item).getResponseObject(Item.class);
    }

    private static Requester.QueryParams item(final long id) {
        return Requester.request().path(ItemPath.ITEMS).pathParam(id);
    }

    /**
     * fail() throws AssertionError, which this catch does not take, so a successful read fails the
     * test instead of returning a code.
     */
    private static String errorCode(final Requester.ResponseStep step, final Class<?> type) throws Exception {
        try {
            step.getResponseObject(type);
            fail();
        } catch (CCRestException e) {
            return e.getError().getCode();
        }
        return null;
    }

    @Test
    public void requestWithUnknownConfigurationFails() {
        try {
            // The unknown name must fail at request() itself, with a RuntimeException whose
            // message quotes the name.
            Requester.request("noSuchName");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("'noSuchName'"));
        }
    }

    @Test
    public void postsJsonAndReadsItBack() throws Exception {
        Item posted = post("json", null);
        assertEquals("json", item(posted.id).get(MEDIA_TYPE.JSON).getResponseObject(Item.class).name);
        // Reading as String gives the raw body, so the exact JSON spelling can be checked.
        assertTrue(item(posted.id).get(MEDIA_TYPE.JSON).getResponseObject(String.class).contains("\"name\":\"json\""));
        assertEquals(200, item(posted.id).get(MEDIA_TYPE.JSON).getResponse().getStatus());
    }

    @Test
    public void postsAndListsXml() throws Exception {
        Item item = new Item();
        item.name = "xml";
        Item posted = Requester.request().path(ItemPath.ITEMS).post(item, MEDIA_TYPE.XML, MEDIA_TYPE.XML)
                .getResponseObject(Item.class);
        // The name filter keeps only this test's item, so exactly one is expected on the shared
        // server.
        List<Item> listed = Requester.request().path(ItemPath.ITEMS).queryParam(ItemParam.NAME, "xml")
                .get(MEDIA_TYPE.XML).getResponseList(Item.class);
        assertEquals(1, listed.size());
        assertEquals(posted.id, listed.get(0).id);
    }

    @Test
    public void sendsQueryParameters() throws Exception {
        post("old", new Date(1000));
        Item recent = post("recent", null);
        // The null among the values must not break the request, and only the two named items
        // match.
        List<Item> both = Requester.request().path(ItemPath.ITEMS).queryParam(ItemParam.NAME, "old", null, "recent")
                .get(MEDIA_TYPE.JSON).getResponseList(Item.class);
        assertEquals(2, both.size());
        // Old was created at epoch plus 1000 ms, and since is one millisecond before recent's
        // creation, so only recent passes.
        List<Item> later = Requester.request().path(ItemPath.ITEMS).queryParam(ItemParam.NAME, "old", "recent")
                .queryParam(ItemParam.SINCE, new Date(recent.created.getTime() - 1)).get(MEDIA_TYPE.JSON)
                .getResponseList(Item.class);
        assertEquals(1, later.size());
        assertEquals(recent.id, later.get(0).id);
        MultivaluedMap<String, String> names = new MultivaluedHashMap<>();
        names.add("name", "old");
        assertEquals(1, Requester.request().path(ItemPath.ITEMS).queryParams(names).get(MEDIA_TYPE.JSON)
                .getResponseList(Item.class).size());
        // A null value array must leave the query unfiltered, giving the same count as no
        // parameter at all.
        assertEquals(Requester.request().path(ItemPath.ITEMS).get(MEDIA_TYPE.JSON).getResponseList(Item.class).size(),
                Requester.request().path(ItemPath.ITEMS).queryParam(ItemParam.NAME, (String[]) null)
                        .get(MEDIA_TYPE.JSON).getResponseList(Item.class).size());
    }

    @Test
    public void postsWithoutBody() throws Exception {
        Item posted = post("original", null);
        // A path may be a list of segments, here items/{id}/copy. Posting with only a media type
        // sends no body.
        Item copy = Requester.request().path(Arrays.asList("items", String.valueOf(posted.id), "copy"))
                .post(MEDIA_TYPE.XML).getResponseObject(Item.class);
        assertEquals("original", copy.name);
        assertTrue(copy.id != posted.id);
    }

    @Test
    public void putsByPathListAndDeletes() throws Exception {
        Item posted = post("before", null);
        posted.name = "after";
        assertEquals("after", Requester.request().path(Arrays.asList("items", String.valueOf(posted.id)))
                .put(posted, MEDIA_TYPE.JSON, MEDIA_TYPE.JSON).getResponseObject(Item.class).name);
        // Delete must answer 204, and reading the item afterwards must fail with notFound.
        assertEquals(204, item(posted.id).delete().getResponse().getStatus());
        assertEquals("notFound", errorCode(item(posted.id).get(MEDIA_TYPE.JSON), Item.class));
    }

    @Test
    public void printsTheBody() throws Exception {
        long id = post("printed", null).id;
        assertTrue(item(id).get(MEDIA_TYPE.JSON).printEverything().contains("\"name\":\"printed\""));
        Requester.ResponseStep step = item(id).get(MEDIA_TYPE.JSON);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // prettyPrint writes to System.out, so the output is captured here and the stream is
        // restored in finally even if printing throws.
        System.setOut(new PrintStream(printed, true));
        try {
            step.prettyPrint();
        } finally {
            System.setOut(out);
        }
        // The two-space indent and spaced colon show reformatted JSON, unlike the compact body
        // checked above.
        assertTrue(printed.toString().contains("\n  \"name\" : \"printed\""));
    }

    @Test
    public void reportsErrors() throws Exception {
        try {
            post("", null);
            fail();
        } catch (CCRestException e) {
            assertEquals("emptyName", e.getError().getCode());
        }
        long id = post("error", null).id;
        // The item exists, so this failure comes from reading a single item as a List.
        assertEquals("noListAllowed", errorCode(item(id).get(MEDIA_TYPE.JSON), List.class));
        try {
            // With WILDCARD, the error must carry code 400 and, as its developer message, the body
            // that a JSON read of the same item returns.
            item(id).get(MEDIA_TYPE.WILDCARD).getResponseObject(Item.class);
            fail();
        } catch (CCRestException e) {
            assertEquals("400", e.getError().getCode());
            assertEquals(item(id).get(MEDIA_TYPE.JSON).getResponseObject(String.class), e.getError().getDeveloperMessage());
        }
    }
}
