package com.cc.rest.client.enumerators;

/**
 * An error reported by a server or by the client itself.
 */
public interface IREST_ERROR {

    String getMessage();

    String getDeveloperMessage();

    /**
     * A text code: either a server's word such as "notFound" or a status such as "400".
     */
    String getCode();
}
