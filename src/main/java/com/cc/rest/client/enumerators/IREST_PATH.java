package com.cc.rest.client.enumerators;

/**
 * A path below the endpoint, implemented by the library's callers, usually by their own enums.
 */
public interface IREST_PATH {

    /**
     * One segment below the endpoint, such as "items" in Example.
     */
    String getPath();
}
