package com.cc.rest.client.enumerators;

/**
 * A query parameter, implemented by the library's callers, usually by their own enums.
 */
public interface IPARAM {

    /**
     * @return the query parameter's name
     */
    String getStringValue();
}
