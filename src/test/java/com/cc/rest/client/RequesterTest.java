package com.cc.rest.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RequesterTest {

    @Test
    public void requestWithUnknownConfigurationFails() {
        try {
            Requester.request("noSuchName");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("'noSuchName'"));
        }
    }
}
