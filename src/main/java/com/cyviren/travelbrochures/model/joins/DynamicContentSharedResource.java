/*
 * Links one DynamicContent row to one SharedResource reference in an ORM table, and stores the
 * File that the resource's symbolic link is created from. An instance built by the public
 * constructor gets its link path in postConstruct, which also creates the change signal;
 * shouldPostConstruct reports whether that step has run. On its first call, getSharedResource
 * replaces the stored foreign reference with a full row from the database. Both getters read their
 * field under the shared read lock, and operation tracking is handed to an OperationOwnerDelegate.
 */
package com.cyviren.travelbrochures.model.joins;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationOwner;
import com.cyviren.travelbrochures.operation.OperationOwnerDelegate;
import com.cyviren.travelbrochures.persistence.Persistent;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.ModificationKey;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Join between a DynamicContent and a SharedResource, keeping the local
 * symbolic link the resource is referenced from.
 */
public abstract class DynamicContentSharedResource implements OperationOwner,
        Persistent {

    /* ======================================================================== Members */
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    @DatabaseField(generatedId = true)
    private int _id;

    @Inject
    BackgroundExecutor _executor;

    /**
     * The File is stored as a serialized value in the "symbolicLinkFrom" column, so a row loaded
     * later keeps the path and postConstruct does not compute it again.
     */
    @DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
    private File _symbolicLinkFrom = null;

    @Inject
    SignalFactory _signalFactory;
    /**
     * Stays null until postConstruct runs, because the injected factory creates it there.
     */
    private SignalFactory.SignalImpl<List<PropertyChange<DynamicContentSharedResource>>> _changedSignal;

    private boolean _hasPostConstructed = false;

    /**
     * Not a database field, so only instances made with the public constructor carry it;
     * postConstruct reads it to derive the link path.
     */
    private Resource _resource = null;

    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();

    protected final Lock _readLock = _lock.readLock();

    protected final Lock _writeLock = _lock.writeLock();

    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(
            null /* operationOwner */);

    protected final AtomicBoolean _persisted = new AtomicBoolean(false);

    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    protected final AtomicBoolean _hasLoadedDynamicContent = new AtomicBoolean(
            false);

    /**
     * Together with the sharedResource column this forms a unique combination, so each
     * content/resource pair can be stored only once.
     */
    @DatabaseField(columnName = "dynamicContent", foreign = true, index = true, uniqueCombo = true)
    protected DynamicContent _dynamicContent;

    private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(
            false);

    @DatabaseField(columnName = "sharedResource", foreign = true, uniqueCombo = true)
    private UnversionedReference<SharedResource> _sharedResource;

    /* ======================================================================== */

    /* ======================================================================== Constructors */
    DynamicContentSharedResource() {
        // Ensures that in case of a save() on this class, it won't attempt persist()

        this._persisted
                .set(true);
    }

    /**
     * Leaves _persisted false, so a later save can write this new row. It also leaves
     * _hasLoadedSharedResource false, so the first getSharedResource still reloads the given
     * reference by its entity id.
     */
    public DynamicContentSharedResource(DynamicContent dynamicContent,
            Resource resource, UnversionedReference<SharedResource> sharedResource) {
        this._dynamicContent = dynamicContent;
        this._resource = resource;
        this._sharedResource = sharedResource;
    }

    /* ======================================================================== */

    @Override
    public boolean shouldPostConstruct() {
        return !this._hasPostConstructed;
    }

    /* ======================================================================== Accessors */

    public UnversionedReference<SharedResource> getSharedResource() {
        synchronized (this._hasLoadedSharedResource) {
            // getAndSet(true), run inside the block synchronized on the flag, lets only the first
            // caller run the query; later callers go straight to the read.
            if (!this._hasLoadedSharedResource.getAndSet(true)) {
                if (this._sharedResource != null) {
                    synchronized (UnversionedReference.DATABASE_LOCK) {
                        try {
                            // A failed query is logged and the flag stays set, so the unloaded
                            // reference is kept and the query is not tried again.
                            this._sharedResource = UnversionedReference.getDao().queryForId(
                                    this._sharedResource.getEntityId());
                        } catch (SQLException e) {
                            DpsLog.e(
                                    DpsLogCategory.DATABASE,
                                    e);
                        }
                    }
                }
            }
        }

        this._readLock.lock();

        try {
            return this._sharedResource;
        } finally {
            this._readLock.unlock();
        }
    }

    public File getSymbolicLinkFrom() {
        this._readLock.lock();

        try {
            return this._symbolicLinkFrom;
        } finally {
            this._readLock.unlock();
        }
    }

    @Override
    public void postConstruct() {
        this._hasPostConstructed = true;

        // Fills the path only when it was not already loaded from its column, so a stored link is
        // never replaced.
        if (this._symbolicLinkFrom == null) {
            this._symbolicLinkFrom = this._sharedResourceUtils.createSymbolicLinkFrom(this._resource);
        }

        this._changedSignal = this._signalFactory.createSignal();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return this._operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        // Registration, completion and key checks all go through the same delegate, which was
        // built with a null owner.
        this._operationOwnerDelegate
                .registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        this._operationOwnerDelegate
                .operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return this._operationOwnerDelegate.validateKey(key);
    }
}
