/*
 * Builds client error events as JSON and posts them to the configured logging endpoint. A caller
 * gets a LogBuilder from createLogBuilder, sets the fields it knows and calls send, which
 * serialises on the caller's thread, writes the JSON to the local log and queues post on the
 * background executor. LogBuilder is an inner class so it can use the service's injected settings,
 * device utilities, JSON factory and executor. Failures at either stage are logged and never reach
 * the caller.
 */
package com.cyviren.travelbrochures.logging;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.io.StringWriter;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports client errors to the logging service ("logging" endpoint of the configuration service).
 * Each event is written locally and then POSTed in the background as one JSON object; a failed
 * post is only logged.
 */
@Singleton
public class LoggingService {
    /**
     * Content type sent with every event body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** What went wrong. */
    public enum ClientEvent {
        UpdateError,
        ArticleUpdateError,
        ArticleManifestError,
        ArticleDownloadError,
        ArticleParseError,
        DynamicBannerManifestError,
        DynamicBannerDownloadError,
        DynamicBannerParseError
    }

    /** The kind of failure behind the event. */
    public enum ClientEventErrorType {
        unexpectedResponse,
        xmlParse
    }

    /** Details of a failed request. */
    public static class ClientEventPayload {
        public String httpStatusCode;
        public String message;
    }

    /** One event: set its fields, then send. */
    public class LogBuilder {
        /**
         * Every field is optional; unset ones are left out of the JSON.
         */
        private String _entityId;
        private ClientEvent _clientEvent;
        private ClientEventErrorType _clientEventErrorType;
        private ClientEventPayload _payload;
        private String _message;

        public LogBuilder setEntityId(String entityId) {
            _entityId = entityId;
            return this;
        }

        public LogBuilder setClientEvent(ClientEvent clientEvent) {
            _clientEvent = clientEvent;
            return this;
        }

        public LogBuilder setClientEventErrorType(ClientEventErrorType clientEventErrorType) {
            _clientEventErrorType = clientEventErrorType;
            return this;
        }

        public LogBuilder setPayload(ClientEventPayload payload) {
            _payload = payload;
            return this;
        }

        public LogBuilder setMessage(String message) {
            _message = message;
            return this;
        }

        public void send() {
            final String json;
            try {
                // Serialised before queueing, so the background task only holds the finished
                // string and later setter calls on this builder do not change what is sent.
                json = toJson();
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DELIVERY, e, "Failed to write the client event %s", _clientEvent);
                return;
            }
            DpsLog.e(DpsLogCategory.DELIVERY, "Client event: %s", json);
            _backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    post(json);
                }
            });
        }

        private String toJson() throws IOException {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = _jsonFactory.createGenerator(writer);
            generator.writeStartObject();
            writeField(generator, "clientEvent", _clientEvent);
            writeField(generator, "clientEventErrorType", _clientEventErrorType);
            writeField(generator, "entityId", _entityId);
            writeField(generator, "message", _message);
            writeField(generator, "projectId", _settingsService.getProjectId());
            writeField(generator, "clientVersion", _deviceUtils.getClientVersion());
            // The time of send in milliseconds since the epoch, written as a JSON number because
            // it is the only Long passed to writeField.
            writeField(generator, "timestamp", System.currentTimeMillis());
            // The nested object appears only when a payload was set; its null fields are also left
            // out, so an empty payload yields "payload":{}.
            if (_payload != null) {
                generator.writeObjectFieldStart("payload");
                writeField(generator, "httpStatusCode", _payload.httpStatusCode);
                writeField(generator, "message", _payload.message);
                generator.writeEndObject();
            }
            generator.writeEndObject();
            generator.close();
            return writer.toString();
        }

        /**
         * Longs become numbers, nulls are skipped, and anything else, enums included, is written
         * as its toString text, e.g. {"clientEvent":"UpdateError","timestamp":1234} when only the
         * event was set.
         */
        private void writeField(JsonGenerator generator, String name, Object value) throws IOException {
            if (value instanceof Long) {
                generator.writeNumberField(name, (Long) value);
            } else if (value != null) {
                generator.writeStringField(name, value.toString());
            }
        }
    }

    @Inject SettingsService _settingsService;
    @Inject HttpUtils _httpUtils;
    @Inject JsonFactory _jsonFactory;
    @Inject BackgroundExecutor _backgroundExecutor;
    @Inject DeviceUtils _deviceUtils;

    @Inject
    public LoggingService() {
    }

    public LogBuilder createLogBuilder() {
        return new LogBuilder();
    }

    private void post(String json) {
        try {
            // The endpoint is read when the task runs, not when send was called.
            String endpoint = _settingsService.getLoggingEndpoint();
            if (endpoint == null) {
                DpsLog.w(DpsLogCategory.DELIVERY, "No logging endpoint; the client event is not sent");
                return;
            }
            Request request = _httpUtils.createRequestBuilder().url(endpoint).post(RequestBody.create(JSON, json)).build();
            Response response = _httpUtils.getHttpClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    DpsLog.w(DpsLogCategory.DELIVERY, "The logging service answered %d", response.code());
                }
            } finally {
                // Closed in finally so the connection is released for failed status codes as well.
                response.body().close();
            }
        } catch (IOException | RuntimeException e) {
            DpsLog.e(DpsLogCategory.DELIVERY, e, "Failed to send a client event");
        }
    }
}
