package com.cc.rest.jersey;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * Holds the XML mapper: dates are written as text in its DateFormat, unknown properties are
 * ignored when reading.
 */
public class XMLMapperProvider {

    private static XmlMapper xmlMapper;

    public static void init() {
        // The cast is needed because disable returns ObjectMapper. getXmlMapper returns null until
        // this has run.
        xmlMapper = (XmlMapper) new XmlMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static XmlMapper getXmlMapper() {
        return xmlMapper;
    }
}
