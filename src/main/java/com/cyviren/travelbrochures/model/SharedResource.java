/*
 * Stores one version of a shared resource in the database, with its lastModified stamp, a bitmask
 * of which parts are on disk, its size and its last access time, and exposes these through
 * Purgeable. setDownloaded sets one bit for each DownloadPart. isInstalled needs both bits, and a
 * change to either value is dispatched as "downloaded" or "isInstalled". The parsed manifest and
 * the three operations are kept in memory only; each getOrCreate method reuses its operation until
 * it finishes and then builds a new one through the inherited operation factory. Setters that
 * change a stored value clear the inherited _persisted flag, so a later persist writes the row
 * again.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.model.vo.SharedResourceDescriptor;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;
import com.cyviren.travelbrochures.utils.ModificationKey;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * Files shared by several contents (fonts, scripts, styles), listed by their own manifest.json.
 * A version is installed once its manifest.json and the files it lists are on disk.
 */
@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<SharedResource, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * The DAO is created on the first call and reused; it needs _persistenceManager to be injected
	 * first.
	 */
	public static Dao<SharedResource, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
		}
		return _dao;
	}

	/**
	 * The flags are separate bits (1 and 2), so they combine in _downloaded with OR.
	 */
	public enum DownloadPart {
		JSON(1),
		JSON_RESOURCES(2);

		final int flag;

		DownloadPart(int flag) {
			this.flag = flag;
		}
	}

	private static final String MANIFEST_JSON = "manifest.json";

	@DatabaseField(columnName = "lastModified")
	private String _lastModified;
	/**
	 * 0 means nothing is on disk, 1 means only manifest.json, 3 means manifest.json and its files
	 * are installed.
	 */
	@DatabaseField(columnName = "downloaded")
	private int _downloaded = 0;
	@DatabaseField(columnName = "size")
	private long _size = 0;
	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime = 0;

	/**
	 * This field has no database column, so after a reload it stays null until the manifest is
	 * parsed again, even when the JSON bit is set.
	 */
	private ManifestJsonDescriptor _manifestJson = null;
	private Operation _jsonDownloadOperation = null;
	private Operation _jsonParseOperation = null;
	private Operation _downloadOperation = null;

	/**
	 * ORMLite builds rows loaded from the database with this no-argument constructor.
	 */
	SharedResource() {
	}

	public SharedResource(SharedResourceDescriptor descriptor) {
		super(descriptor);
		_lastModified = descriptor.lastModified;
	}

	@Override
	public String getType() {
		return "SharedResource";
	}

	/**
	 * Shared resources have no entity document; ManifestJsonParseOperation and the update check
	 * build their descriptors from the delivery service's headers.
	 */
	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		// Always throws, for every input.
		throw new EntityDeliveryServiceParserException("Shared resources have no entity document");
	}

	@Override
	protected List<PropertyChange<SharedResource>> updateProperties(EntityDescriptor descriptor, Object caller) {
		List<PropertyChange<SharedResource>> changes = super.updateProperties(descriptor, caller);
		if (descriptor instanceof SharedResourceDescriptor) {
			String lastModified = ((SharedResourceDescriptor) descriptor).lastModified;
			// A null lastModified in the descriptor keeps the current value and records no change.
			if (lastModified != null && !lastModified.equals(_lastModified)) {
				changes.add(new PropertyChange<SharedResource>(this, "lastModified", _lastModified, lastModified, caller));
				_lastModified = lastModified;
			}
		}
		return changes;
	}

	public String getLastModified() {
		_readLock.lock();
		try {
			return _lastModified;
		} finally {
			_readLock.unlock();
		}
	}

	public void setLastModified(String lastModified) {
		_writeLock.lock();
		try {
			// The comparison handles null on either side. When nothing changes, _persisted is left
			// alone. This setter dispatches no change, unlike updateProperties.
			if (lastModified == null ? _lastModified == null : lastModified.equals(_lastModified)) {
				return;
			}
			_lastModified = lastModified;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * The href this version's manifest.json is served at: the version's folder, ending in "/".
	 * The hrefs of the files it lists start with it.
	 */
	public String getManifestJsonHref() {
		// Example: "a/b/manifest.json" becomes "a/b/", and "a/b" becomes "a/b/". Only the suffix
		// is checked, so "a/bmanifest.json" also becomes "a/b/".
		String selfHref = getSelfHref();
		if (selfHref == null) {
			return null;
		}
		if (selfHref.endsWith(MANIFEST_JSON)) {
			selfHref = selfHref.substring(0, selfHref.length() - MANIFEST_JSON.length());
		}
		return selfHref.endsWith("/") ? selfHref : selfHref + "/";
	}

	public boolean isDownloaded(DownloadPart part) {
		_readLock.lock();
		try {
			return (_downloaded & part.flag) != 0;
		} finally {
			_readLock.unlock();
		}
	}

	public void setDownloaded(ModificationKey key, DownloadPart part) {
		// The key is checked before any state changes.
		checkKey(key);
		int oldValue;
		int newValue;
		// Taken before the write lock, because isInstalled takes its own read lock. The value is
		// compared after the change to detect the installed transition.
		boolean wasInstalled = isInstalled();
		_writeLock.lock();
		try {
			oldValue = _downloaded;
			// OR cannot remove a bit. Setting a part twice leaves the value unchanged and
			// dispatches nothing. Example: 1 | 2 gives 3, and isInstalled flips from false to
			// true.
			_downloaded |= part.flag;
			newValue = _downloaded;
		} finally {
			_writeLock.unlock();
		}
		// Changes are dispatched only after the write lock is released.
		if (oldValue != newValue) {
			dispatchChange("downloaded", oldValue, newValue, null);
			if (wasInstalled != isInstalled()) {
				dispatchChange("isInstalled", wasInstalled, isInstalled(), null);
			}
		}
	}

	/**
	 * Forgets the files on disk (after a purge).
	 */
	public void clearDownloaded(ModificationKey key) {
		checkKey(key);
		int oldValue;
		_writeLock.lock();
		try {
			oldValue = _downloaded;
			// Drops both bits, the parsed manifest and the size together, so getSize reports 0
			// after a purge.
			_downloaded = 0;
			_manifestJson = null;
			_size = 0;
		} finally {
			_writeLock.unlock();
		}
		// Nothing is dispatched when nothing was downloaded. Only "downloaded" is dispatched here.
		if (oldValue != 0) {
			dispatchChange("downloaded", oldValue, 0, null);
		}
	}

	public boolean isInstalled() {
		_readLock.lock();
		try {
			// The mask is 3. Equality requires both bits, so a value of 1 or 2 alone is not
			// installed.
			return (_downloaded & (DownloadPart.JSON.flag | DownloadPart.JSON_RESOURCES.flag))
					== (DownloadPart.JSON.flag | DownloadPart.JSON_RESOURCES.flag);
		} finally {
			_readLock.unlock();
		}
	}

	public ManifestJsonDescriptor getManifestJson() {
		_readLock.lock();
		try {
			return _manifestJson;
		} finally {
			_readLock.unlock();
		}
	}

	public void setManifestJson(ModificationKey key, Object caller, ManifestJsonDescriptor manifestJson) {
		checkKey(key);
		ManifestJsonDescriptor oldValue;
		_writeLock.lock();
		try {
			oldValue = _manifestJson;
			_manifestJson = manifestJson;
		} finally {
			_writeLock.unlock();
		}
		// Compared by identity, and dispatched only when the inherited signal exists.
		if (_changedSignal != null && oldValue != manifestJson) {
			_changedSignal.dispatch(PropertyChange.createList(this, "manifestJson", oldValue, manifestJson, caller));
		}
	}

	/**
	 * The download of this version's manifest.json, reused while it runs. Not started.
	 */
	public synchronized Operation getOrCreateSharedResourceJsonDownloadOperation(Collection collection, DynamicContent dynamicContent)
			throws IOException {
		// The method is synchronized on this resource, so concurrent callers get the same
		// unfinished operation; one that is done is replaced.
		if (_jsonDownloadOperation == null || _jsonDownloadOperation.isDone()) {
			_jsonDownloadOperation = _operationFactory.createSharedResourceJsonDownloadOperation(collection, dynamicContent, this);
		}
		return _jsonDownloadOperation;
	}

	/**
	 * The parse of the downloaded manifest.json, reused while it runs. Not started.
	 */
	public synchronized Operation getOrCreateSharedResourceJsonParseOperation() {
		if (_jsonParseOperation == null || _jsonParseOperation.isDone()) {
			_jsonParseOperation = _operationFactory.createSharedResourceJsonParseOperation(this);
		}
		return _jsonParseOperation;
	}

	/**
	 * The download of the files manifest.json lists, reused while it runs. Not started.
	 */
	public synchronized Operation getOrCreateSharedResourceDownloadOperation(
			FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
		if (_downloadOperation == null || _downloadOperation.isDone()) {
			_downloadOperation = _operationFactory.createSharedResourceDownloadOperation(this, progressListener);
		}
		return _downloadOperation;
	}

	@Override
	public long getSize() {
		_readLock.lock();
		try {
			return _size;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public void setSize(long size) {
		_writeLock.lock();
		try {
			// Setting the same size again leaves _persisted untouched.
			if (_size != size) {
				_size = size;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	public long getLastAccessedTime() {
		_readLock.lock();
		try {
			return _lastAccessedTime;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public void setLastAccessedTime(long lastAccessedTime) {
		_writeLock.lock();
		try {
			// An unchanged time leaves _persisted untouched.
			if (_lastAccessedTime != lastAccessedTime) {
				_lastAccessedTime = lastAccessedTime;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Connects the base class's persistence to this class's DAO.
	 */
	@Override
	protected Dao<SharedResource, String> getInternalDao() throws SQLException {
		return SharedResource.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
