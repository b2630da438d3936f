package com.cc.rest.http;

/**
 * HTTP status codes used by the client.
 */
public enum HttpStatus {
    /**
     * Only 400 is defined. value() gives the number that is stored.
     */
    BAD_REQUEST(400);

    private final int value;

    private HttpStatus(final int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
