/*
 * Builds and sends HTTP requests through a fluent chain of step interfaces that are all
 * implemented by one RequesterSteps object. A chain starts at request(), which picks a named
 * client configuration and resets the target to its endpoint. Path and query steps then extend the
 * target, a verb method sends the request and stores the response, and the response methods check
 * and deserialize it. The chosen configuration and the target under construction live in static
 * fields, so each call to request() replaces what the previous chain built.
 */
package com.cc.rest.client;

import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_ERROR;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.JSONMapperProvider;
import com.cc.rest.jersey.ObjectMapperProvider;
import com.cc.rest.jersey.XMLMapperProvider;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Requester class has steps which will initialize web target and perform
 * request against specific path
 *
 */
public class Requester {

    /**
     * Set by each request(name) call; path(List) reads it again to rebuild the target from the
     * configured endpoint.
     */
    private static ClientConfiguration currentClientConfiguration;

    /**
     * A JAX-RS WebTarget's path and queryParam return a new target rather than changing this one,
     * so every step must reassign this field to keep what it added.
     */
    private static WebTarget webTarget;

    /**
     * Uses the configuration registered under "defaultConfiguration"; it fails in the same way as
     * the named overload if that name is absent.
     */
    public static PathStep request() {
        return request("defaultConfiguration");
    }

    /**
     * Each call drops any path or query added by an earlier chain and returns a fresh
     * RequesterSteps, so the response type and logger flag start at their defaults.
     */
    public static PathStep request(final String connfigurationName) {
        // init client and web target...
        initClientAndWebResource(connfigurationName);
        // init web target
        webTarget = currentClientConfiguration.getConfiguredClient().target(currentClientConfiguration.getTargetEndpoint());
        // return first step
        return new RequesterSteps();
    }

    /**
     * Process-wide flag, so the JSON and XML mapper initialization runs once, on the first
     * successful lookup.
     */
    private static boolean mappersInitialized = false;

    /**
     * Throws a RuntimeException before any state changes if the name is absent, leaving the
     * previous configuration and target in place.
     */
    private static void initClientAndWebResource(final String connfigurationName) {
        // if configuration does not exists throw exception
        if (!ClientConfigurator.clientConfigurations.containsKey(connfigurationName)) {
            throw new RuntimeException("Configuration with name '" + connfigurationName
                    + "' does not exists! Cannot perform request!");
        }
        // get configured client holder
        currentClientConfiguration = ClientConfigurator.clientConfigurations.get(connfigurationName);
        if (!mappersInitialized) {
            // init custom mappers 
            JSONMapperProvider.init();
            XMLMapperProvider.init();
            mappersInitialized = true;
        }
    }

    /**
     * The wrapped MediaType serves three purposes: it is the Accept header, it is the request
     * entity's content type, and it is the key that ObjectMapperProvider uses to choose a mapper.
     */
    public static enum MEDIA_TYPE {
        JSON(MediaType.APPLICATION_JSON_TYPE), XML(MediaType.APPLICATION_XML_TYPE), TEXT_HTML(MediaType.TEXT_HTML_TYPE),
        TEXT_PLAIN(MediaType.TEXT_PLAIN_TYPE), TEXT_XML(MediaType.TEXT_XML_TYPE), WILDCARD(MediaType.WILDCARD_TYPE),
        MULTIPART_FORM_DATA(MediaType.MULTIPART_FORM_DATA_TYPE),
        OCTET_STREAM(MediaType.APPLICATION_OCTET_STREAM_TYPE);

        private final MediaType contentType;

        private MEDIA_TYPE(final MediaType contentType) {
            this.contentType = contentType;
        }

        public MediaType getContentType() {
            return contentType;
        }
    }

    /**
     * Returned by every verb so the caller may silence logging before reading the response. post,
     * put and delete have already run checkForError by then, so only get leaves its check for
     * later.
     */
    public static interface DisableLogger extends ResponseStep {

        ResponseStep disableLogger();
    }

    public static interface ResponseStep {

        <T> T getResponseObject(Class<T> objectType) throws Exception;

        <T> List<T> getResponseList(Class<T> listType) throws Exception;

        Response getResponse();

        void prettyPrint() throws Exception;

        String printEverything() throws Exception;
    }

    public static interface RequestStep {

        DisableLogger get(MEDIA_TYPE responseType);

        DisableLogger post(Object entity) throws Exception;

        DisableLogger post(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception;

        DisableLogger post(MEDIA_TYPE responseType) throws Exception;

        DisableLogger put(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception;

        DisableLogger delete() throws Exception;
    }

    public static interface QueryParams extends RequestStep {

        <T> QueryParams queryParam(IPARAM queryParam, T... values);

        QueryParams queryParams(MultivaluedMap<String, String> queryParams);
    }

    /**
     * pathParam returns QueryParams, so once a path parameter is added the chain can take only
     * query parameters or a verb.
     */
    public static interface PathParamStep extends QueryParams {

        PathParamStep path(IREST_PATH path);

        QueryParams pathParam(Object pathParam);
    }

    public static interface EndpointStep {

        PathStep endpoint(String endpoint);
    }

    /**
     * Entry point returned by request(); a chain must name at least one path before a verb can be
     * called.
     */
    public static interface PathStep {

        PathParamStep path(IREST_PATH path);

        PathParamStep path(List<String> paths);
    }

    /**
     * One mutable object plays every step, and each step method returns this. The fields below
     * carry state from the verb call to the response methods.
     */
    private static class RequesterSteps implements PathStep, PathParamStep, QueryParams, DisableLogger, ResponseStep {

        /**
         * Replaced by each verb method and read by every response method.
         */
        private Response serverResponse;
        /**
         * Decides both the Content-Type that checkForError expects and which mapper parses the
         * body; verbs other than delete overwrite it.
         */
        private MEDIA_TYPE responseType = MEDIA_TYPE.JSON;
        /**
         * Both path methods reset this to false, so silencing must be requested after the verb.
         */
        private boolean disableLogger;

        /**
         * Error bodies are always parsed as JSON, whatever type was requested; this also leaves
         * responseType as JSON for any later call on this object.
         */
        private <T> T readErrorEntity(Class<T> entityType) throws Exception {
            responseType = MEDIA_TYPE.JSON;
            return readEntity(entityType);
        }

        /**
         * A 204 response yields null without touching the body. Buffering lets the entity be read
         * again afterwards, for example by printEverything.
         */
        private <T> T readEntity(Class<T> entityType) throws Exception {
            if (serverResponse.getStatus() == Response.Status.NO_CONTENT.getStatusCode()) {
                return null;
            }
            serverResponse.bufferEntity();
            return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(InputStream.class), entityType);
        }

        private <T> List<T> readEntityAsList(Class<T> entityType) throws Exception {
            if (serverResponse.getStatus() == Response.Status.NO_CONTENT.getStatusCode()) {
                return null;
            }
            // Builds a List<entityType> type through the mapper's type factory, so Jackson creates
            // elements of the given class rather than maps.
            return ObjectMapperProvider.getObjectMapper(responseType).readValue(serverResponse.readEntity(InputStream.class), ObjectMapperProvider.getObjectMapper(responseType).getTypeFactory().constructCollectionType(List.class, entityType));
        }

        private void checkForError() throws Exception {
            if (!disableLogger) {
                System.out.println("Server Response Media Type: " + serverResponse.getMediaType());
                System.out.println("Requested Response Media Type: " + responseType.getContentType());
            }
            // A response without a Content-Type header skips this check. Parameters such as charset
            // are ignored; any other mismatch is reported as a 400-coded CCRestException carrying
            // the raw body, even when the server status is 2xx.
            if (serverResponse.getMediaType() != null && !new MediaType(serverResponse.getMediaType().getType(),
                    serverResponse.getMediaType().getSubtype()).equals(responseType.getContentType())) {
                // The body is buffered, printed and kept as the developer message, so an HTML
                // error page appears in the exception.
                String rawResponse = printEverything();
                throw new CCRestException(new IREST_ERROR() {
                    @Override
                    public String getMessage() {
                        return "Server response not in desired media type. Maybe server returned http error page!";
                    }

                    @Override
                    public String getDeveloperMessage() {
                        return rawResponse;
                    }

                    @Override
                    public String getCode() {
                        return String.valueOf(HttpStatus.BAD_REQUEST.value());
                    }
                });
            }
            // Any status whose text does not start with "2" fails, so 301, 404 and 500 all throw.
            // The body is buffered because it is read twice: once printed as text and once parsed
            // as a RestError.
            if (!String.valueOf(serverResponse.getStatus()).startsWith("2") && serverResponse.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
                serverResponse.bufferEntity();
                System.out.println(serverResponse.readEntity(String.class));
                System.out.println("========ERROR JSON=======");
                throw new CCRestException(readErrorEntity(RestError.class));
            }
        }

        @Override
        public <T> List<T> getResponseList(Class<T> listType) throws Exception {
            checkForError();
            return readEntityAsList(listType);
        }

        @Override
        public <T> T getResponseObject(Class<T> objectType) throws Exception {
            // check if someone requested List class, instead of using getResponseList method
            if (List.class.isAssignableFrom(objectType)) {
                throw new CCRestException(new RestError(HttpStatus.BAD_REQUEST, "noListAllowed",
                        "For getting list of objects use getResponseList method!",
                        "For getting list of objects use getResponseList method!", "", null));
            }
            checkForError();
            // String targets get the raw body text with no mapper, so JSON comes back unparsed.
            if (String.class.isAssignableFrom(objectType)) {
                return (T) serverResponse.readEntity(String.class);
            }
            return readEntity(objectType);
        }

        @Override
        public Response getResponse() {
            return serverResponse;
        }

        @Override
        public void prettyPrint() throws JsonGenerationException, JsonMappingException, IOException {
            System.out.println(ObjectMapperProvider.getObjectMapper(responseType).writerWithDefaultPrettyPrinter().writeValueAsString(serverResponse.readEntity(Object.class)));
        }

        @Override
        public String printEverything() throws JsonGenerationException, JsonMappingException, IOException {
            serverResponse.bufferEntity();
            String rawResponse = serverResponse.readEntity(String.class);
            System.out.println(rawResponse);
            return rawResponse;
        }

        @Override
        public ResponseStep disableLogger() {
            disableLogger = true;
            return this;
        }

        @Override
        public DisableLogger get(final MEDIA_TYPE responseType) {
            System.out.println("======= GET " + webTarget);
            this.responseType = responseType;
            long startTime = System.currentTimeMillis();
            serverResponse = webTarget.request(responseType.getContentType()).get();
            if (!disableLogger) {
                // Whole seconds by integer division: 1999 ms prints as 1 second.
                System.out.println("Total request read time: " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
            }
            return this;
        }

        @Override
        public DisableLogger post(Object entity) throws Exception {
            System.out.println("======= POST " + webTarget);
            responseType = MEDIA_TYPE.JSON;
            serverResponse = webTarget.request(responseType.getContentType()).post(Entity.entity(entity, (responseType.getContentType())));
            checkForError();
            return this;
        }

        @Override
        public DisableLogger post(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception {
            System.out.println("======= POST " + webTarget);
            this.responseType = responseType;
            String entityAsString = ObjectMapperProvider.getObjectMapper(requestType).writeValueAsString(entity);
            serverResponse = webTarget.request(responseType.getContentType()).post(Entity.entity(entityAsString, (requestType.getContentType())));
            checkForError();
            return this;
        }

        @Override
        public DisableLogger post(MEDIA_TYPE responseType) throws Exception {
            System.out.println("======= POST " + webTarget);
            this.responseType = responseType;
            // The request is sent with no body.
            serverResponse = webTarget.request(responseType.getContentType()).post(null);
            checkForError();
            return this;
        }

        @Override
        public DisableLogger put(Object entity, MEDIA_TYPE requestType, MEDIA_TYPE responseType) throws Exception {
            System.out.println("======= PUT " + webTarget);
            this.responseType = responseType;
            String entityAsString = ObjectMapperProvider.getObjectMapper(requestType).writeValueAsString(entity);
            serverResponse = webTarget.request(responseType.getContentType()).put(Entity.entity(entityAsString, (requestType.getContentType())));
            checkForError();
            return this;
        }

        @Override
        public DisableLogger delete() throws Exception {
            System.out.println("======= DELETE " + webTarget);
            serverResponse = webTarget.request().delete();
            checkForError();
            return this;
        }

        @Override
        public <T> QueryParams queryParam(IPARAM queryParam, T... values) {
            List<String> valuesAsString = new ArrayList<>();
            if (values == null || values.length <= 0) {
                return this;
            }
            List<T> valuesAsList = Arrays.asList(values);
            for (T value : valuesAsList) {
                if (value != null) {
                    if (Date.class.isAssignableFrom(value.getClass())) {
                        valuesAsString.add(
                                ObjectMapperProvider.getObjectMapper(MEDIA_TYPE.JSON).getSerializationConfig()
                                        .getDateFormat().format((Date) value));
                    } else {
                        valuesAsString.add(String.valueOf(value));
                    }
                }
            }
            webTarget = webTarget.queryParam(queryParam.getStringValue(), valuesAsString.toArray());
            return this;
        }

        @Override
        public QueryParams queryParams(MultivaluedMap<String, String> queryParams) {
            if (queryParams == null || queryParams.isEmpty()) {
                return this;
            }
            for (Map.Entry<String, List<String>> queryParam : queryParams.entrySet()) {
                for (String paramValue : queryParam.getValue()) {
                    webTarget = webTarget.queryParam(queryParam.getKey(), paramValue);
                }
            }
            return this;
        }

        @Override
        public QueryParams pathParam(Object pathParam) {
            webTarget = webTarget.path(String.valueOf(pathParam));
            return this;
        }

        @Override
        public PathParamStep path(IREST_PATH path) {
            disableLogger = false;
            if (!disableLogger) {
                System.out.println(currentClientConfiguration.getConfiguredClient());
                System.out.println(currentClientConfiguration.getTargetEndpoint());
            }
            webTarget = webTarget.path(path.getPath());
            return this;
        }

        @Override
        public PathParamStep path(List<String> paths) {
            disableLogger = false;
            if (paths == null || paths.isEmpty()) {
                return this;
            }

            webTarget = currentClientConfiguration.getConfiguredClient().target(currentClientConfiguration.getTargetEndpoint()).path(paths.get(0));
            for (int i = 1; i < paths.size(); i++) {
                webTarget = webTarget.path(paths.get(i));
            }

            return this;
        }
    }
}
