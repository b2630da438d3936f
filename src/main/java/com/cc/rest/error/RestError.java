/*
 * Holds an error read from a response body or built by the client. Jackson creates it through the
 * private constructor and, because of JsonAutoDetect, reads and writes every field directly, so no
 * setters are needed. The public constructor keeps only the numeric code of the HttpStatus.
 */
package com.cc.rest.error;

import com.cc.rest.client.enumerators.IREST_ERROR;
import com.cc.rest.http.HttpStatus;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An error as a server sends it in its body, for example
 * {"status":404,"code":"notFound","message":"...","developerMessage":"..."}.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class RestError implements IREST_ERROR {

    private int status;
    private String code;
    private String message;
    private String developerMessage;
    private String moreInfoUrl;
    /**
     * Kept out of JSON in both directions, so only the public constructor sets a cause.
     */
    @JsonIgnore
    private Throwable throwable;

    private RestError() {
        // for the JSON mapper
    }

    public RestError(final HttpStatus status, final String code, final String message, final String developerMessage,
            final String moreInfoUrl, final Throwable throwable) {
        // A null status throws NullPointerException here.
        this.status = status.value();
        this.code = code;
        this.message = message;
        this.developerMessage = developerMessage;
        this.moreInfoUrl = moreInfoUrl;
        this.throwable = throwable;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getDeveloperMessage() {
        return developerMessage;
    }

    @Override
    public String getCode() {
        return code;
    }
}
