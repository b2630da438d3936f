/*
 * Immutable pair of a JAX-RS client and the endpoint string it targets. ClientConfigurator builds
 * one per registered name, with the Jackson XML provider already registered on the client.
 */
package com.cc.rest.client;

import javax.ws.rs.client.Client;

/**
 * A configured JAX-RS client and the endpoint it talks to.
 */
public class ClientConfiguration {

    private final Client configuredClient;
    private final String targetEndpoint;

    public ClientConfiguration(final Client configuredClient, final String targetEndpoint) {
        this.configuredClient = configuredClient;
        this.targetEndpoint = targetEndpoint;
    }

    public Client getConfiguredClient() {
        return configuredClient;
    }

    public String getTargetEndpoint() {
        return targetEndpoint;
    }
}
