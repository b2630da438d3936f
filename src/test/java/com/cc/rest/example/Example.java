/*
 * Walks the item service through a full cycle against the endpoint given as the first argument, or
 * a local default. It posts two items, the second with XML both ways, then lists both by name,
 * prints one as XML, renames it, deletes it and reads it again. That last read is expected to
 * fail, and its CCRestException code and message are printed instead of ending the program.
 * ItemPath and ItemParam supply the path segment and the query parameter names.
 */
package com.cc.rest.example;

import com.cc.rest.client.ClientConfigurator;
import com.cc.rest.client.Requester;
import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.stub.ItemServer.Item;

import java.util.List;

/**
 * Talks to the item service: posts, lists, prints, renames and deletes items.
 */
public class Example {

    public static enum ItemPath implements IREST_PATH {
        ITEMS("items");

        private final String path;

        private ItemPath(final String path) {
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }
    }

    public static enum ItemParam implements IPARAM {
        NAME("name"), SINCE("since");

        private final String name;

        private ItemParam(final String name) {
            this.name = name;
        }

        @Override
        public String getStringValue() {
            return name;
        }
    }

    public static void main(final String[] args) throws Exception {
        // This must run before any Requester.request() call, since that call looks up this name.
        ClientConfigurator.configure("defaultConfiguration", args.length > 0 ? args[0] : "http://localhost:8080/");
        Item first = new Item();
        first.name = "first";
        // The returned item replaces the local one, so first.id holds the id the server assigned,
        // which every later pathParam call uses.
        first = Requester.request().path(ItemPath.ITEMS).post(first).getResponseObject(Item.class);
        Item second = new Item();
        second.name = "second";
        Requester.request().path(ItemPath.ITEMS).post(second, MEDIA_TYPE.XML, MEDIA_TYPE.XML);

        List<Item> items = Requester.request().path(ItemPath.ITEMS).queryParam(ItemParam.NAME, "first", "second")
                .get(MEDIA_TYPE.JSON).getResponseList(Item.class);
        for (Item item : items) {
            System.out.println("Listed item " + item.id + ": " + item.name + ", created " + item.created);
        }
        Requester.request().path(ItemPath.ITEMS).pathParam(first.id).get(MEDIA_TYPE.XML).prettyPrint();

        first.name = "renamed";
        Requester.request().path(ItemPath.ITEMS).pathParam(first.id).put(first, MEDIA_TYPE.JSON, MEDIA_TYPE.JSON);
        Requester.request().path(ItemPath.ITEMS).pathParam(first.id).delete();
        try {
            // Reading the deleted item is expected to throw, and the catch reports the error.
            Requester.request().path(ItemPath.ITEMS).pathParam(first.id).get(MEDIA_TYPE.JSON).getResponseObject(Item.class);
        } catch (CCRestException e) {
            System.out.println("Error " + e.getError().getCode() + ": " + e.getMessage());
        }
    }
}
