package com.cc.rest.error;

import com.cc.rest.client.enumerators.IREST_ERROR;

/**
 * Thrown for a server error or a response in another media type than the requested one.
 */
public class CCRestException extends Exception {

    private final IREST_ERROR error;

    public CCRestException(final IREST_ERROR error) {
        // The error's message becomes the exception message. A null error throws
        // NullPointerException here.
        super(error.getMessage());
        this.error = error;
    }

    public IREST_ERROR getError() {
        return error;
    }
}
