package com.cc.rest.jersey;

import com.cc.rest.client.Requester.MEDIA_TYPE;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Chooses the mapper for a media type.
 */
public class ObjectMapperProvider {

    /**
     * @return the XML mapper for XML and TEXT_XML, the JSON mapper for every other type
     */
    public static ObjectMapper getObjectMapper(final MEDIA_TYPE mediaType) {
        // Every other media type, including JSON, WILDCARD and null, gets the JSON mapper. Both
        // mappers must have had init called first.
        if (mediaType == MEDIA_TYPE.XML || mediaType == MEDIA_TYPE.TEXT_XML) {
            return XMLMapperProvider.getXmlMapper();
        }
        return JSONMapperProvider.getObjectMapper();
    }
}
