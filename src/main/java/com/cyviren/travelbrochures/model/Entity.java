package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.LinkDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationOwner;
import com.cyviren.travelbrochures.operation.OperationOwnerDelegate;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;
import com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation;
import com.cyviren.travelbrochures.persistence.ModelObjectCache;
import com.cyviren.travelbrochures.persistence.Persistent;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;
import com.cyviren.travelbrochures.utils.ModificationKey;
import com.cyviren.travelbrochures.utils.StorageLocation;
import com.cyviren.travelbrochures.utils.StorageUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * One version of an entity of the delivery service. The id names the version ("Type::::entityId;version"),
 * the entityId is shared by every version of the entity. Rows are persisted through ORMLite.
 */
public abstract class Entity<T extends Entity<T>> implements Persistent, OperationOwner {

	public static final String ID_DELIMITER = "::::";

	@Inject OperationFactory _operationFactory;
	@Inject SignalFactory _signalFactory;
	@Inject BackgroundExecutor _executor;
	@Inject StorageUtils _storageUtils;

	@DatabaseField(id = true, columnName = "id")
	private String _id;
	@DatabaseField(columnName = "entityId", index = true)
	private String _entityId;
	@DatabaseField(columnName = "entityName")
	private String _entityName;
	@DatabaseField(columnName = "version")
	private String _version;
	@DatabaseField(columnName = "publicationId")
	private String _publicationId;
	@DatabaseField(columnName = "selfHref")
	private String _selfHref;
	@DatabaseField(columnName = "latestVersionHref")
	private String _latestVersionHref;
	@DatabaseField(columnName = "created")
	private String _created;
	@DatabaseField(columnName = "modified")
	private String _modified;
	@DatabaseField(columnName = "published")
	private String _published;
	@DatabaseField(columnName = "isShell")
	private boolean _isShell;

	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;
	private boolean _hasPostConstructed = false;

	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	/**
	 * For ORMLite: rows read from the database already match it.
	 */
	protected Entity() {
		_persisted.set(true);
	}

	protected Entity(EntityDescriptor descriptor) {
		_id = createId(getType(), descriptor);
		_entityId = descriptor.entityId;
		_entityName = descriptor.entityName;
		_version = descriptor.version;
		_publicationId = descriptor.publicationId;
		_selfHref = descriptor.selfHref;
		_latestVersionHref = getLinkHref(descriptor, "latestVersion");
		_created = descriptor.created;
		_modified = descriptor.modified;
		_published = descriptor.published;
		_isShell = descriptor.isShell;
	}

	/**
	 * The id of the version a descriptor describes, for an entity of the given type. Without a
	 * version number (shared resources, references without one) the self href names the version.
	 */
	public static String createId(String type, EntityDescriptor descriptor) {
		String version = descriptor.version != null ? "version=" + descriptor.version : "href=" + descriptor.selfHref;
		return type + ID_DELIMITER + descriptor.entityId + ";" + version;
	}

	protected static String getLinkHref(EntityDescriptor descriptor, String name) {
		if (descriptor.links != null) {
			LinkDescriptor link = descriptor.links.get(name);
			if (link != null) {
				return link.href;
			}
		}
		return null;
	}

	public static final String CONTENT_DIRECTORY = "content";
	public static final String TEMP_DIRECTORY = "temp";

	/**
	 * A directory of the selected storage location (internal storage if that location is gone)
	 * holding one sub-directory per stored entity.
	 */
	protected File getStorageDirectory(String name) {
		StorageLocation location = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
		File directory = location == null ? null : location.getDirectory();
		if (directory == null) {
			directory = MainApplication.getAppContext().getFilesDir();
		}
		return new File(directory, name);
	}

	/**
	 * The name of the entity's sub-directory: its id with every character unsafe in a file name
	 * replaced.
	 */
	public String getLocalStorageId() {
		return getId().replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * The directory of the entity's installed files.
	 */
	public File getRoot() {
		return new File(getStorageDirectory(CONTENT_DIRECTORY), getLocalStorageId());
	}

	/**
	 * The directory of the entity's files while they download.
	 */
	public File getTempRoot() {
		return new File(getStorageDirectory(TEMP_DIRECTORY), getLocalStorageId());
	}

	/**
	 * The class-style type name that prefixes the id.
	 */
	public abstract String getType();

	public abstract EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException;

	protected abstract Dao<T, String> getInternalDao() throws SQLException;

	protected abstract Object getDatabaseLock();

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
		// Later lookups of this id return this object.
		try {
			((ModelObjectCache) getInternalDao().getObjectCache()).silentPut((Class) getClass(), getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add %s to the ModelObjectCache", this);
		}
	}

	public Signal<List<PropertyChange<T>>> getChangedSignal() {
		return _changedSignal;
	}

	public String getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}

	public String getEntityId() {
		_readLock.lock();
		try {
			return _entityId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getEntityName() {
		_readLock.lock();
		try {
			return _entityName;
		} finally {
			_readLock.unlock();
		}
	}

	public String getVersion() {
		_readLock.lock();
		try {
			return _version;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPublicationId() {
		_readLock.lock();
		try {
			return _publicationId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSelfHref() {
		_readLock.lock();
		try {
			return _selfHref;
		} finally {
			_readLock.unlock();
		}
	}

	public String getLatestVersionHref() {
		_readLock.lock();
		try {
			return _latestVersionHref;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPublished() {
		_readLock.lock();
		try {
			return _published;
		} finally {
			_readLock.unlock();
		}
	}

	public String getModified() {
		_readLock.lock();
		try {
			return _modified;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * A shell knows only its reference (type, name, version and href); refresh() fills it.
	 */
	public boolean isShell() {
		_readLock.lock();
		try {
			return _isShell;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * True when the descriptor describes this version of this entity.
	 */
	public boolean isSame(EntityDescriptor descriptor) {
		if (descriptor == null) {
			return false;
		}
		if (createId(getType(), descriptor).equals(getId())) {
			return true;
		}
		// A shell made from a reference without version stands for whichever version its
		// document gives, and once filled, for that version.
		_readLock.lock();
		try {
			return _entityId != null && _entityId.equals(descriptor.entityId)
					&& (_isShell && _version == null || _version != null && _version.equals(descriptor.version));
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Takes the values of the descriptor. The changes are returned in a mutable list and, unless
	 * suppressed, dispatched on the changed signal after the write lock is released.
	 */
	public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor descriptor, boolean suppressChangeSignal) {
		checkKey(key);
		@SuppressWarnings("unchecked")
		T self = (T) this;
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_writeLock.lock();
		try {
			Queue<Object> calculatedValues = getCalculatedPropertyValues();
			if (_version == null && descriptor.version != null) {
				changes.add(new PropertyChange<T>(self, "version", null, descriptor.version, caller));
				_version = descriptor.version;
			}
			if (descriptor.entityName != null && !descriptor.entityName.equals(_entityName)) {
				changes.add(new PropertyChange<T>(self, "entityName", _entityName, descriptor.entityName, caller));
				_entityName = descriptor.entityName;
			}
			if (descriptor.publicationId != null && !descriptor.publicationId.equals(_publicationId)) {
				changes.add(new PropertyChange<T>(self, "publicationId", _publicationId, descriptor.publicationId, caller));
				_publicationId = descriptor.publicationId;
			}
			if (descriptor.selfHref != null && !descriptor.selfHref.equals(_selfHref)) {
				changes.add(new PropertyChange<T>(self, "selfHref", _selfHref, descriptor.selfHref, caller));
				_selfHref = descriptor.selfHref;
			}
			String latestVersionHref = getLinkHref(descriptor, "latestVersion");
			if (latestVersionHref != null && !latestVersionHref.equals(_latestVersionHref)) {
				changes.add(new PropertyChange<T>(self, "latestVersionHref", _latestVersionHref, latestVersionHref, caller));
				_latestVersionHref = latestVersionHref;
			}
			if (descriptor.created != null && !descriptor.created.equals(_created)) {
				changes.add(new PropertyChange<T>(self, "created", _created, descriptor.created, caller));
				_created = descriptor.created;
			}
			if (descriptor.modified != null && !descriptor.modified.equals(_modified)) {
				changes.add(new PropertyChange<T>(self, "modified", _modified, descriptor.modified, caller));
				_modified = descriptor.modified;
			}
			if (descriptor.published != null && !descriptor.published.equals(_published)) {
				changes.add(new PropertyChange<T>(self, "published", _published, descriptor.published, caller));
				_published = descriptor.published;
			}
			// A full document fills a shell; a shell descriptor never empties a full entity.
			if (_isShell && !descriptor.isShell && descriptor.entityName != null) {
				changes.add(new PropertyChange<T>(self, "isShell", true, false, caller));
				_isShell = false;
			}
			changes.addAll(updateProperties(descriptor, caller));
			changes.addAll(getCalculatedChanges(calculatedValues, caller));
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		if (!changes.isEmpty() && !suppressChangeSignal) {
			_changedSignal.dispatch(changes);
		}
		return changes;
	}

	/**
	 * The subclass' own values of the descriptor, called by updateWith under the write lock.
	 */
	protected List<PropertyChange<T>> updateProperties(EntityDescriptor descriptor, Object caller) {
		return new ArrayList<PropertyChange<T>>();
	}

	/**
	 * Names of the values derived from other properties; updateWith reports their changes too.
	 */
	protected String[] getCalculatedPropertyNames() {
		return new String[0];
	}

	protected Object getCalculatedPropertyValue(String name) {
		return null;
	}

	protected Queue<Object> getCalculatedPropertyValues() {
		Queue<Object> values = new LinkedList<Object>();
		for (String name : getCalculatedPropertyNames()) {
			values.add(getCalculatedPropertyValue(name));
		}
		return values;
	}

	protected Collection<PropertyChange<T>> getCalculatedChanges(Queue<Object> oldValues, Object caller) {
		@SuppressWarnings("unchecked")
		T self = (T) this;
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		for (String name : getCalculatedPropertyNames()) {
			Object oldValue = oldValues.poll();
			Object newValue = getCalculatedPropertyValue(name);
			if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
				changes.add(new PropertyChange<T>(self, name, oldValue, newValue, caller));
			}
		}
		return changes;
	}

	/**
	 * Records one property change: marks the entity dirty and dispatches the change. Used by the
	 * setters of subclasses after they changed a value under the write lock.
	 */
	protected void dispatchChange(String propertyName, Object oldValue, Object newValue, Object caller) {
		_persisted.set(false);
		if (_changedSignal != null) {
			@SuppressWarnings("unchecked")
			T self = (T) this;
			_changedSignal.dispatch(PropertyChange.createList(self, propertyName, oldValue, newValue, caller));
		}
	}

	/**
	 * State changes must come from the operation that currently owns this entity's state.
	 */
	protected void checkKey(ModificationKey key) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("Invalid ModificationKey for " + this);
		}
	}

	/**
	 * Starts a refresh of this entity from the delivery service, or returns the one under way.
	 */
	public EntityRefreshOperation refresh() throws OperationException {
		Operation<?> current = getCurrentStateChangingOperation();
		if (current instanceof EntityRefreshOperation && !current.isDone()) {
			return (EntityRefreshOperation) current;
		}
		EntityRefreshOperation operation = createRefreshOperation();
		try {
			operation.start();
		} catch (Operation.DoubleStartException e) {
			throw new OperationException(ViewerExceptionCode.OPERATION_FAILED, "Refresh of " + this + " did not start: " + e.getMessage());
		}
		return operation;
	}

	protected EntityRefreshOperation createRefreshOperation() {
		return _operationFactory.createEntityRefreshOperation(this);
	}

	/**
	 * The database lock is taken before this entity's lock, as code that reads an entity's ids
	 * while holding it does (the query for other versions): the other order could deadlock with a
	 * writer waiting in between.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void persist() throws SQLException {
		// Nothing to write: the type's database lock is not taken.
		if (_persisted.get()) {
			return;
		}
		synchronized (getDatabaseLock()) {
			_readLock.lock();
			try {
				if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
					try {
						getInternalDao().createOrUpdate((T) this);
					} catch (SQLException e) {
						// A failed write is tried again by the next call.
						_persisted.set(false);
						throw e;
					}
				}
			} finally {
				_readLock.unlock();
			}
		}
	}

	/**
	 * Deletes the row. Later persist() calls write nothing.
	 */
	@SuppressWarnings("unchecked")
	public void unpersist() throws SQLException {
		synchronized (getDatabaseLock()) {
			_writeLock.lock();
			try {
				if (_unpersisted.getAndSet(true)) {
					return;
				}
				try {
					getInternalDao().delete((T) this);
				} catch (SQLException e) {
					// A failed delete is tried again by the next call.
					_unpersisted.set(false);
					throw e;
				}
				_persisted.set(true);
			} finally {
				_writeLock.unlock();
			}
		}
	}

	/**
	 * Failures are only logged.
	 */
	public void backgroundPersist() {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", Entity.this);
				}
			}
		});
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		_writeLock.lock();
		try {
			_operationOwnerDelegate.registerOperation(operation);
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_writeLock.lock();
		try {
			_operationOwnerDelegate.operationComplete(operation);
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public String toString() {
		return "[" + getClass().getSimpleName() + " " + getId() + "]";
	}
}
