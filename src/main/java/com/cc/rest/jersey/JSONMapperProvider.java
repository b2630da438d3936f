package com.cc.rest.jersey;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Holds the JSON mapper: dates are written as text in its DateFormat, unknown properties are
 * ignored when reading.
 */
public class JSONMapperProvider {

    private static ObjectMapper objectMapper;

    /**
     * Must run before getObjectMapper, which returns null until it does. Calling it again replaces
     * the mapper.
     */
    public static void init() {
        objectMapper = new ObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
