/*
 * Keeps, for one entity id, the id of the version in use (current) and of the newest known version
 * (latest) as one database row, and loads the matching entity objects on demand through
 * queryEntity. queryEntity picks the table from the type prefix of the version id. checkForUpdate
 * starts an update check that records a newer version through setLatest. update then copies latest
 * into current, writes the row, dispatches a "current" change and passes the replaced version to
 * the purge manager. A read-write lock guards the fields, and _persisted tracks whether the row
 * must be written again. postConstruct must run before any change is signalled, because dispatch
 * skips a null signal.
 */
package com.cyviren.travelbrochures.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationOwner;
import com.cyviren.travelbrochures.operation.OperationOwnerDelegate;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.persistence.Persistent;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.ModificationKey;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Points from an entity id to the version of it in use (current) and the newest known version
 * (latest). An update check sets latest; update() makes it current.
 */
@DatabaseTable
public class UnversionedReference<T> implements OperationOwner, Persistent {

	@Inject static PersistenceManager _persistenceManager;
	static Dao<UnversionedReference, String> _dao = null;
	/**
	 * One monitor shared by every instance; persist holds it around each row write, so writes to
	 * this table go through the shared DAO one at a time.
	 */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Creates the DAO on the first call from the injected static _persistenceManager, which must
	 * be set by then; later calls reuse it.
	 */
	public static Dao<UnversionedReference, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(UnversionedReference.class);
		}
		return _dao;
	}

	@Inject SignalFactory _signalFactory;
	@Inject BackgroundExecutor _executor;
	@Inject OperationFactory _operationFactory;
	@Inject PurgeManager _purgeManager;

	/**
	 * The entity id is the primary key, so each entity has at most one row, and createOrUpdate
	 * replaces that row.
	 */
	@DatabaseField(id = true, columnName = "entityId")
	private String _entityId;
	@DatabaseField(columnName = "currentVersion")
	private String _currentVersionId;
	@DatabaseField(columnName = "latestVersion")
	private String _latestVersionId;
	/**
	 * The three flags are stored columns; their setters mark the row dirty but don't write it.
	 */
	@DatabaseField(columnName = "tryAutoUpdate")
	private boolean _tryAutoUpdate = true;
	@DatabaseField(columnName = "tryAutoVisibilityUpdate")
	private boolean _tryAutoVisibilityUpdate = false;
	@DatabaseField(columnName = "forceAutoUpdate")
	private boolean _forceAutoUpdate = false;

	/**
	 * Cached version objects. Both stay null until a getter loads them from the stored version id.
	 */
	private T _current = null;
	private T _latest = null;

	private SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;
	private boolean _hasPostConstructed = false;

	/**
	 * The getters and persist take the read lock, and changes take the write lock. The lock is
	 * reentrant, so a thread holding the write lock may still call getCurrent or getLatest.
	 */
	private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private final Lock _readLock = _lock.readLock();
	private final Lock _writeLock = _lock.writeLock();
	/**
	 * True while the stored row matches the fields. A row loaded by ormlite starts true; a
	 * reference built in code starts false, so its first persist writes it.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	UnversionedReference() {
		// default constructor for ormlite
		_persisted.set(true);
	}

	/**
	 * current may be null. In that case both ids are null and getCurrent returns null until
	 * setLatest and update supply a version. A non-null current must be an Entity, because its id
	 * is read through a cast.
	 */
	public UnversionedReference(String entityId, T current) {
		_entityId = entityId;
		_current = current;
		_latest = current;
		_currentVersionId = current == null ? null : ((Entity<?>) current).getId();
		_latestVersionId = _currentVersionId;
	}

	@Override
	public boolean shouldPostConstruct() {
		// True until postConstruct has run once, so the signal is created a single time.
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
	}

	public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal() {
		return _changedSignal;
	}

	public String getEntityId() {
		return _entityId;
	}

	/**
	 * Loads an entity version by its typed id ("Type::::...").
	 */
	static Entity<?> queryEntity(String id) throws SQLException {
		if (id == null) {
			return null;
		}
		// The type is the text before the first delimiter. An id with no delimiter gets an empty
		// type, matches no branch and ends in the SQLException below.
		int delimiter = id.indexOf(Entity.ID_DELIMITER);
		String type = delimiter < 0 ? "" : id.substring(0, delimiter);
		if (type.equals("Publication")) {
			synchronized (Publication.DATABASE_LOCK) {
				return Publication.getDao().queryForId(id);
			}
		} else if (type.equals("Collection") || type.equals("FilteredCollection")) {
			synchronized (Collection.DATABASE_LOCK) {
				return Collection.getDao().queryForId(id);
			}
		} else if (type.equals("Article")) {
			synchronized (Article.DATABASE_LOCK) {
				return Article.getDao().queryForId(id);
			}
		} else if (type.equals("Banner")) {
			synchronized (Banner.DATABASE_LOCK) {
				return Banner.getDao().queryForId(id);
			}
		} else if (type.equals("DynamicBanner")) {
			synchronized (DynamicBanner.DATABASE_LOCK) {
				return DynamicBanner.getDao().queryForId(id);
			}
		} else if (type.equals("Layout")) {
			synchronized (Layout.DATABASE_LOCK) {
				return Layout.getDao().queryForId(id);
			}
		} else if (type.equals("CardTemplate")) {
			synchronized (CardTemplate.DATABASE_LOCK) {
				return CardTemplate.getDao().queryForId(id);
			}
		} else if (type.equals("SharedResource")) {
			synchronized (SharedResource.DATABASE_LOCK) {
				return SharedResource.getDao().queryForId(id);
			}
		}
		// getCurrent and getLatest catch this exception, log it and return null.
		throw new SQLException("Unknown entity type in id " + id);
	}

	@SuppressWarnings("unchecked")
	public T getCurrent() {
		_readLock.lock();
		try {
			// Loads only while the cache is empty. If no row has that id, the query result is null
			// and the next call queries again.
			if (_current == null && _currentVersionId != null) {
				_current = (T) queryEntity(_currentVersionId);
			}
			return _current;
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the current version of %s", _entityId);
			return null;
		} finally {
			_readLock.unlock();
		}
	}

	@SuppressWarnings("unchecked")
	public T getLatest() {
		_readLock.lock();
		try {
			if (_latest == null && _latestVersionId != null) {
				_latest = (T) queryEntity(_latestVersionId);
			}
			return _latest;
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the latest version of %s", _entityId);
			return null;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Records a newer version; it becomes current with update().
	 */
	public void setLatest(T latest) {
		T oldLatest;
		_writeLock.lock();
		try {
			// Reads the old value through getLatest while holding the write lock; reentrancy
			// allows this, and it loads the old version if it isn't cached yet.
			oldLatest = getLatest();
			// Compares identity, not equals. Passing the same object returns at once without a
			// write or a signal, while two distinct objects with one id still count as a change.
			if (oldLatest == latest) {
				return;
			}
			_latest = latest;
			_latestVersionId = latest == null ? null : ((Entity<?>) latest).getId();
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		// The write and the signal come after the write lock is released, so listeners run without
		// this reference's lock.
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist the latest version of %s", _entityId);
		}
		dispatch("latest", oldLatest, latest);
	}

	/**
	 * True when a newer version than the current one is known.
	 */
	public boolean canUpdate() {
		T latest = getLatest();
		// Identity again: a latest object that is not the very current object counts as newer,
		// even if it has the same id.
		return latest != null && latest != getCurrent();
	}

	/**
	 * Makes the latest version current and persists the reference. The change is dispatched
	 * unless suppressed; the version replaced is purged once nothing uses it.
	 *
	 * @return whether the current version changed
	 */
	public boolean update(boolean suppressChangeSignal) {
		T oldCurrent;
		T latest;
		_writeLock.lock();
		try {
			oldCurrent = getCurrent();
			latest = getLatest();
			// Returns false with nothing written or signalled when no latest version exists or it
			// is already current.
			if (latest == null || latest == oldCurrent) {
				return false;
			}
			_current = latest;
			_currentVersionId = ((Entity<?>) latest).getId();
			// The forced move has now happened, so the flag is cleared and stored with the rest of
			// the row.
			_forceAutoUpdate = false;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		DpsLog.d(DpsLogCategory.MODEL, "Updated %s to %s", _entityId, _currentVersionId);
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist the update of %s", _entityId);
		}
		// The flag skips only the signal; the row is still written and the old version still
		// purged.
		if (!suppressChangeSignal) {
			dispatch("current", oldCurrent, latest);
		}
		// A null or non-Purgeable old version fails the test, so the first update from an empty
		// reference purges nothing.
		if (oldCurrent instanceof Purgeable) {
			_purgeManager.purgeReplaced((Purgeable) oldCurrent);
		}
		return true;
	}

	/**
	 * Starts the update check that fits the kind of entity referenced.
	 */
	@SuppressWarnings("unchecked")
	public Operation<?> checkForUpdate() {
		// The check is chosen by the runtime class of the current version. A plain Collection or a
		// null current falls to the generic entity check; only FilteredCollection gets the
		// collection check.
		T current = getCurrent();
		Operation<?> operation;
		if (current instanceof Publication) {
			operation = _operationFactory.createPublicationUpdateCheckOperation((UnversionedReference<Publication>) this);
		} else if (current instanceof FilteredCollection) {
			operation = _operationFactory.createCollectionUpdateCheckOperation((UnversionedReference<FilteredCollection>) this,
					isTopLevelCollection(), shouldTryAutoVisibilityUpdate());
		} else if (current instanceof SharedResource) {
			operation = _operationFactory.createSharedResourceUpdateCheckOperation((UnversionedReference<SharedResource>) this);
		} else {
			operation = _operationFactory.createEntityUpdateCheckOperation(this);
		}
		// A second start is logged, and the operation is returned anyway.
		try {
			operation.start();
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.MODEL, e, "Update check of %s started twice", _entityId);
		}
		return operation;
	}

	private boolean isTopLevelCollection() {
		// True only when the application's publication has a current version whose top-level
		// content element has this entity id; any missing link gives false.
		UnversionedReference<Publication> publication = MainApplication.getPublication();
		if (publication == null || publication.getCurrent() == null) {
			return false;
		}
		CollectionElement topLevelContent = publication.getCurrent().getTopLevelContent();
		return topLevelContent != null && _entityId.equals(topLevelContent.getContentElement() == null ? null
				: topLevelContent.getContentElement().getEntityId());
	}

	public boolean shouldTryAutoUpdate() {
		return _tryAutoUpdate;
	}

	public void setTryAutoUpdate(boolean tryAutoUpdate) {
		// Marks the row dirty only on a real change; the caller must still call persist or
		// backgroundPersist to store it.
		if (_tryAutoUpdate != tryAutoUpdate) {
			_tryAutoUpdate = tryAutoUpdate;
			_persisted.set(false);
		}
	}

	public boolean shouldTryAutoVisibilityUpdate() {
		return _tryAutoVisibilityUpdate;
	}

	public void setTryAutoVisibilityUpdate(boolean tryAutoVisibilityUpdate) {
		if (_tryAutoVisibilityUpdate != tryAutoVisibilityUpdate) {
			_tryAutoVisibilityUpdate = tryAutoVisibilityUpdate;
			_persisted.set(false);
		}
	}

	/**
	 * Set when the user's rights changed: the next update check moves to the latest version at once.
	 */
	public boolean shouldForceAutoUpdate() {
		return _forceAutoUpdate;
	}

	public void setForceAutoUpdate(boolean forceAutoUpdate) {
		if (_forceAutoUpdate != forceAutoUpdate) {
			_forceAutoUpdate = forceAutoUpdate;
			_persisted.set(false);
		}
	}

	private void dispatch(String propertyName, Object oldValue, Object newValue) {
		// Before postConstruct the signal is null and changes go unannounced.
		if (_changedSignal != null) {
			_changedSignal.dispatch(PropertyChange.createList(this, propertyName, oldValue, newValue));
		}
	}

	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			// getAndSet claims the write, so a concurrent second caller sees true and skips it; a
			// clean row is never rewritten.
			if (!_persisted.getAndSet(true)) {
				synchronized (DATABASE_LOCK) {
					try {
						getDao().createOrUpdate(this);
					} catch (SQLException e) {
						// A failed write is tried again by the next call.
						_persisted.set(false);
						throw e;
					}
				}
			}
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Runs persist on the executor; a failure is only logged, and the row stays dirty for the next
	 * call.
	 */
	public void backgroundPersist() {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist UnversionedReference %s", _entityId);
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
		// Registration and completion take the write lock, so they don't interleave with
		// setLatest, update or a reader holding the read lock.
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
		return "[UnversionedReference " + _entityId + "]";
	}
}
