package com.cc.rest.client;

import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.client.ClientBuilder;

/**
 * Registers endpoints under names for {@link Requester#request(String)}.
 */
public class ClientConfigurator {

    /**
     * This map is shared by every thread. ConcurrentHashMap lets configure run while requests are
     * reading from it.
     */
    static final Map<String, ClientConfiguration> clientConfigurations = new ConcurrentHashMap<>();

    /**
     * Registers an endpoint under a name; {@link Requester#request()} uses "defaultConfiguration".
     */
    public static void configure(final String configurationName, final String targetEndpoint) {
        // A repeated name replaces the earlier entry. A null name or endpoint makes
        // ConcurrentHashMap throw NullPointerException.
        clientConfigurations.put(configurationName,
                new ClientConfiguration(ClientBuilder.newClient().register(JacksonXMLProvider.class), targetEndpoint));
    }
}
