/*
 * Fetches the current server representation of a single entity and merges it into the local model.
 * doWork sends a request for the entity's href with its versioned MIME type through HttpUtils, and
 * records timestamps before and after the request when performance mode is on. A failed status or
 * a wrong content type is logged as an update error and raised as DistributionException. Otherwise
 * the body is parsed into a descriptor and passed to processDependencies, the hook that subclasses
 * use. The descriptor then either updates this entity in place or becomes a new entity that is set
 * as the latest version of the unversioned reference.
 */
package com.cyviren.travelbrochures.operation.refresh;

import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.logging.LoggingService;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.PerformanceLogger;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Refresh an entity in the background. Loads the entity from the server and refreshes all the internal data and replaces
 * the version of the entity within the Entity Factory.
 */
public class EntityRefreshOperation extends Operation<OperationProgress> {

    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    LoggingService _loggingService;
    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;
    private final Entity<?> _entity;

    /**
     * Initialize an operation to refresh an entity
     * @param entity Entity to refresh
     */
    public EntityRefreshOperation(Entity<?> entity) {
        super(true);
        _entity = entity;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Started: %s",DpsLog.getName(_entity));
        // The timestamp labels joined here must match the labels built for endTimeStamp after the
        // response, or the timing pair will not match.
        if ( MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                PerformanceLogger.startTimeStamp("PUBLICATION",
                        "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.startTimeStamp("ENTITY_REQUEST",
                        "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }

        String href = _entity.getSelfHref();
        String latestHref = _entity.getLatestVersionHref();
        // Only a Collection follows its latest-version href when one exists; every other entity
        // type always requests its self href.
        if (_entity instanceof Collection && latestHref != null) {
            href = latestHref;
        }
        String mimeType = _versionedMimeTypes.getMimeType(_entity);
        // Make the request
        Request.Builder builder = _httpUtils.createRequestBuilder();
        // createDeliveryUrl turns the entity href into the full request URL, and the request is
        // built through the instrumentation wrapper.
        Request request = OkHttp2Instrumentation.build(builder.url(_settingsService.createDeliveryUrl(href)));
        request = _httpUtils.addMimeType(request, mimeType);
        OkHttpClient httpClient = _httpUtils.getHttpClient();
        // The call is created through the instrumentation wrapper and run by HttpUtils, which also
        // receives the request.
        Response response = _httpUtils.execute(OkHttp2Instrumentation.newCall(httpClient, request), request);
        // The body is captured before the try block so that the finally clause can close it even
        // when the status check throws.
        ResponseBody body = response.body();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Response: %s", DpsLog.getName(_entity));
        if ( MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                PerformanceLogger.endTimeStamp("PUBLICATION",
                        "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.endTimeStamp("ENTITY_REQUEST",
                        "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }
        try {
            // A non-success status and a content type that does not match the requested MIME type
            // are both handled the same way: they are logged with the HTTP code and then thrown.
            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType)) {
                String errorMessage = "Invalid EDS response: " + response.toString();
                LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = Integer.toString(response.code());
                clientEventPayload.message = errorMessage;
                _loggingService.createLogBuilder()
                        .setEntityId(_entity.getId())
                        .setClientEvent(LoggingService.ClientEvent.UpdateError)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                        .setPayload(clientEventPayload)
                        .send();
                // The exception carries the request URL and the status code, so a caller can tell
                // which entity and which response failed.
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, request.url(),
                        response.code());
            }
            // Rebuild the entity data
            EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Parsed: %s", DpsLog.getName(_entity));
            //Check if descriptor came back at all
            if (desc != null) {
                //Some Entities need to process dependencies after descriptor has been acquired
                processDependencies(desc);

                // When the descriptor matches this entity, the entity is updated in place under
                // this operation's key and then saved.
                if (_entity.isSame(desc)) {
                    _entity.updateWith(this._key, this, desc, false);
                    _entity.persist();
                } else if (desc instanceof CollectionDescriptor && !_entityFactory.hasFilteredCollection((CollectionDescriptor) desc) || !_entityFactory.hasEntity(desc)) {
                    Entity entity = _entityFactory.getOrCreateEntity(desc);
                    entity.persist();
                    UnversionedReference<Entity> reference;

                    // The reference lookup uses the entity id, and the DAO query is serialized on
                    // the shared database lock.
                    synchronized(UnversionedReference.DATABASE_LOCK) {
                        reference = UnversionedReference.getDao().queryForId(_entity.getEntityId());
                    }
                    // If no reference row exists, the new entity is still saved but is not linked
                    // as the latest version.
                    if (reference != null) {
                        reference.setLatest(entity);
                    }
                }
            }
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (IOException e) {
                    //Nothing we can do about it and don't really care.
                }
            }
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Done: %s",DpsLog.getName(_entity));
    }

    /**
     * Optional method override to perform processing of entity dependencies after the entity descriptor is acquired and before entity updates
     * @param newDesc Descriptor of the refreshed entity. Included entity dependencies are loaded. Dependencies can be updated at this time
     * @throws Throwable Any error that occurs that should not be handed during the refresh
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {

    }

    @Override
    public String getThreadDescription() {
        // The thread description is just the entity's string form.
        return _entity.toString();
    }

}
