/*
 * Stand-in for the REST service that a caller of this library talks to: items kept in memory,
 * served over HTTP by Jersey's JDK HTTP container for the example and the tests.
 */
package com.cc.rest.stub;

import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.deser.FromXmlParser;
import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

@Path("items")
@Produces({MediaType.APPLICATION_JSON + ";charset=UTF-8", MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class ItemServer {

    /**
     * An item as it travels in JSON and XML bodies.
     */
    public static class Item {
        public long id;
        public String name;
        public Date created;
    }

    private final Map<Long, Item> items = new ConcurrentSkipListMap<>();
    private final AtomicLong lastId = new AtomicLong();

    @GET
    public List<Item> list(@QueryParam("name") final List<String> names, @QueryParam("since") final String since)
            throws ParseException {
        Date from = since == null ? null : new StdDateFormat().parse(since);
        List<Item> result = new ArrayList<>();
        for (Item item : items.values()) {
            if ((names.isEmpty() || names.contains(item.name)) && (from == null || !item.created.before(from))) {
                result.add(item);
            }
        }
        return result;
    }

    @GET
    @Path("{id}")
    public Item get(@PathParam("id") final long id) {
        Item item = items.get(id);
        if (item == null) {
            throw error(404, "notFound", "No item " + id);
        }
        return item;
    }

    @POST
    public Item create(final Item item) {
        if (item == null || item.name == null || item.name.isEmpty()) {
            throw error(400, "emptyName", "An item needs a name");
        }
        item.id = lastId.incrementAndGet();
        if (item.created == null) {
            item.created = new Date();
        }
        items.put(item.id, item);
        return item;
    }

    @POST
    @Path("{id}/copy")
    public Item copy(@PathParam("id") final long id) {
        Item source = get(id);
        Item copy = new Item();
        copy.name = source.name;
        copy.created = source.created;
        return create(copy);
    }

    @PUT
    @Path("{id}")
    public Item rename(@PathParam("id") final long id, final Item item) {
        Item stored = get(id);
        stored.name = item.name;
        return stored;
    }

    @DELETE
    @Path("{id}")
    public void delete(@PathParam("id") final long id) {
        items.remove(get(id).id);
    }

    private static WebApplicationException error(final int status, final String code, final String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("code", code);
        body.put("message", message);
        body.put("developerMessage", message);
        return new WebApplicationException(Response.status(status).type(MediaType.APPLICATION_JSON).entity(body).build());
    }

    /**
     * Starts the service on a port of this machine; port 0 takes a free one.
     */
    public static HttpServer start(final int port) {
        return JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"),
                new ResourceConfig().register(new ItemServer()).register(new JacksonXMLProvider(
                        XmlMapper.builder().enable(FromXmlParser.Feature.EMPTY_ELEMENT_AS_NULL).build())));
    }

    public static void main(final String[] args) {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Item service on port " + server.getAddress().getPort());
    }
}
