/*
 * Adds file-download state to content elements. DownloadPart values are distinct bit flags that
 * are OR'd into the persisted downloaded integer. setDownloaded and clearDownloaded change that
 * integer under the modification key and dispatch the changes. isInstalled and isParsed are
 * derived from the integer and reported as calculated properties during updateWith. The manifest
 * hrefs come from the "folio" and "contentUrl" links, while the parsed manifests and the
 * shared-resource joins are held only in memory. Size and last access time implement Purgeable and
 * mark the entity unpersisted when they change.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.entitlement.Entitlement;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.DynamicContentManifestDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.download.ManifestJsonParseOperation;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;
import com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Content delivered as files: a manifest.xml ("folio" link) listing the content's files, and a
 * manifest.json ("contentUrl" link) listing the shared resources it uses. The download parts
 * record how far the files on disk have come.
 */
public abstract class DynamicContent<T extends DynamicContent<T>> extends ContentElement<T> implements Purgeable {

	public enum DownloadPart {
		/**
		 * Each flag is a distinct power of two, so several parts fit in one int; for example,
		 * MANIFEST_XML plus PRE_DOWNLOADED_ASSETS is 5. A new part needs the next unused bit (32),
		 * because the stored values are persisted.
		 */
		MANIFEST_XML(1),
		DOWNLOAD_INITIATED(2),
		PRE_DOWNLOADED_ASSETS(4),
		ARTICLE_AND_OVERLAYS_XML(8),
		SHARED_RESOURCE_OBJECTS(16);

		final int flag;

		DownloadPart(int flag) {
			this.flag = flag;
		}
	}

	@Inject EntitlementService _entitlementService;

	@DatabaseField(columnName = "manifestHref")
	protected String _manifestHref;
	@DatabaseField(columnName = "contentHref")
	protected String _contentHref;
	/**
	 * A bit set of DownloadPart flags, where 0 means nothing is downloaded.
	 */
	@DatabaseField(columnName = "downloaded")
	private int _downloaded = 0;
	@DatabaseField(columnName = "size")
	private long _size = 0;
	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime = 0;

	/**
	 * These three fields are not columns, so they are empty after a reload. clearDownloaded also
	 * resets both manifests.
	 */
	private DynamicContentManifestDescriptor _manifest = null;
	private ManifestJsonDescriptor _manifestJson = null;
	private ManifestJsonParseOperation _manifestJsonParseOperation = null;

	/**
	 * Tells whether _sharedResources has been filled; setSharedResources sets it together with the
	 * list.
	 */
	protected final AtomicBoolean _haveLoadedSharedResources = new AtomicBoolean(false);
	protected final List<DynamicContentSharedResource> _sharedResources = new ArrayList<DynamicContentSharedResource>();

	protected DynamicContent() {
		super();
	}

	protected DynamicContent(EntityDescriptor descriptor) {
		super(descriptor);
		// Each href is null when its link is absent from the descriptor.
		_manifestHref = getLinkHref(descriptor, "folio");
		_contentHref = getLinkHref(descriptor, "contentUrl");
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// The joins to shared resources name their content by this abstract type; ORMLite then
		// finds the live article or banner through the shared cache instead of building one.
		try {
			// This is the DAO of the concrete subclass. A failure is only logged, and
			// postConstruct still completes.
			Dao<T, String> dao = getInternalDao();
			DaoManager.createDao(dao.getConnectionSource(), DynamicContent.class).setObjectCache(dao.getObjectCache());
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to set up the DynamicContent cache");
		}
	}

	/**
	 * A refresh of a new operation always starts, so no failure to start is declared here.
	 */
	@Override
	public EntityRefreshOperation refresh() {
		try {
			return super.refresh();
		} catch (OperationException e) {
			// An OperationException is rethrown unchecked, so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The joins to the shared resources this content uses, loaded from the database once.
	 */
	public abstract List<DynamicContentSharedResource> getSharedResources();

	@Override
	protected List<PropertyChange<T>> updateProperties(EntityDescriptor descriptor, Object caller) {
		List<PropertyChange<T>> changes = super.updateProperties(descriptor, caller);
		@SuppressWarnings("unchecked")
		T self = (T) this;
		// As in ContentElement, a descriptor without these links keeps the current hrefs.
		String manifestHref = getLinkHref(descriptor, "folio");
		if (manifestHref != null && !manifestHref.equals(_manifestHref)) {
			changes.add(new PropertyChange<T>(self, "manifestHref", _manifestHref, manifestHref, caller));
			_manifestHref = manifestHref;
		}
		String contentHref = getLinkHref(descriptor, "contentUrl");
		if (contentHref != null && !contentHref.equals(_contentHref)) {
			changes.add(new PropertyChange<T>(self, "contentHref", _contentHref, contentHref, caller));
			_contentHref = contentHref;
		}
		return changes;
	}

	@Override
	protected String[] getCalculatedPropertyNames() {
		// getCalculatedPropertyValues reads these values before an update and getCalculatedChanges
		// reads them after, in the same order, so the two lists must line up.
		return new String[] { "isInstalled", "isParsed" };
	}

	@Override
	protected Object getCalculatedPropertyValue(String name) {
		if ("isInstalled".equals(name)) {
			return isInstalled();
		}
		if ("isParsed".equals(name)) {
			return isParsed();
		}
		// Other names go to the superclass, which returns null for them.
		return super.getCalculatedPropertyValue(name);
	}

	/**
	 * The href of manifest.xml.
	 */
	public String getManifestHref() {
		_readLock.lock();
		try {
			return _manifestHref;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The href of manifest.json.
	 */
	public String getContentHref() {
		_readLock.lock();
		try {
			return _contentHref;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Every given part must be set, so a call with no parts returns true. With _downloaded = 5,
	 * MANIFEST_XML gives true and ARTICLE_AND_OVERLAYS_XML (8) gives false.
	 */
	public boolean isDownloaded(DownloadPart... parts) {
		_readLock.lock();
		try {
			for (DownloadPart part : parts) {
				if ((_downloaded & part.flag) == 0) {
					return false;
				}
			}
			return true;
		} finally {
			_readLock.unlock();
		}
	}

	public void setDownloaded(ModificationKey key, Object caller, DownloadPart... parts) {
		checkKey(key);
		int oldValue;
		int newValue;
		// Read before the change, so the transition to installed can be reported below.
		Object oldInstalled = isInstalled();
		_writeLock.lock();
		try {
			oldValue = _downloaded;
			for (DownloadPart part : parts) {
				// Bits are only ever added here; clearDownloaded is the only method that removes
				// them.
				_downloaded |= part.flag;
			}
			newValue = _downloaded;
		} finally {
			_writeLock.unlock();
		}
		// Events are dispatched outside the lock, and none are sent when every part was already
		// set. For example, going from 1 to 5 by adding PRE_DOWNLOADED_ASSETS turns isInstalled
		// from false to true and dispatches both changes.
		if (oldValue != newValue) {
			dispatchChange("downloaded", oldValue, newValue, caller);
			if (!oldInstalled.equals(isInstalled())) {
				dispatchChange("isInstalled", oldInstalled, isInstalled(), caller);
			}
		}
	}

	/**
	 * Forgets the files on disk (after a purge).
	 */
	public void clearDownloaded(ModificationKey key, Object caller) {
		checkKey(key);
		int oldValue;
		_writeLock.lock();
		try {
			oldValue = _downloaded;
			// Size and the parsed manifests describe the files on disk, so they are reset along
			// with the flags.
			_downloaded = 0;
			_manifest = null;
			_manifestJson = null;
			_size = 0;
		} finally {
			_writeLock.unlock();
		}
		if (oldValue != 0) {
			dispatchChange("downloaded", oldValue, 0, caller);
		}
	}

	/**
	 * All files of the content are on disk.
	 */
	public boolean isInstalled() {
		// Needs bits 1 and 4; DOWNLOAD_INITIATED is not required.
		return isDownloaded(DownloadPart.MANIFEST_XML, DownloadPart.PRE_DOWNLOADED_ASSETS);
	}

	/**
	 * The content's own xml has been read. Content without it counts as parsed once installed.
	 */
	public boolean isParsed() {
		// Checks bit 8 only.
		return isDownloaded(DownloadPart.ARTICLE_AND_OVERLAYS_XML);
	}

	/**
	 * Free content is always entitled; other content when the user holds an entitlement for one
	 * of its product ids.
	 */
	public boolean isEntitled() {
		// Any state other than PROTECTED, including null, counts as entitled.
		if (getAccessState() != AccessState.PROTECTED) {
			return true;
		}
		Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds());
		return entitlement != null && entitlement.isEntitlement();
	}

	public DynamicContentManifestDescriptor getManifest() {
		_readLock.lock();
		try {
			return _manifest;
		} finally {
			_readLock.unlock();
		}
	}

	public void setManifest(ModificationKey key, Object caller, DynamicContentManifestDescriptor manifest) {
		checkKey(key);
		DynamicContentManifestDescriptor oldManifest;
		_writeLock.lock();
		try {
			oldManifest = _manifest;
			_manifest = manifest;
		} finally {
			_writeLock.unlock();
		}
		// The manifests are compared by reference. No signal exists before postConstruct. The
		// entity is not marked unpersisted here because the manifest is not a column.
		if (oldManifest != manifest && _changedSignal != null) {
			@SuppressWarnings("unchecked")
			T self = (T) this;
			_changedSignal.dispatch(PropertyChange.createList(self, "manifest", oldManifest, manifest, caller));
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

	/**
	 * Set by the manifest.json parse, which does not own the content's state.
	 */
	public void setManifestJson(ManifestJsonDescriptor manifestJson) {
		// No key is checked, unlike the other setters, and no change is dispatched.
		_writeLock.lock();
		try {
			_manifestJson = manifestJson;
		} finally {
			_writeLock.unlock();
		}
	}

	public void setSharedResources(ModificationKey key, List<DynamicContentSharedResource> sharedResources) {
		checkKey(key);
		// Holding the flag's monitor and the write lock together sets the list and the flag as one
		// step. The list is replaced, not appended to.
		synchronized (_haveLoadedSharedResources) {
			_writeLock.lock();
			try {
				_sharedResources.clear();
				_sharedResources.addAll(sharedResources);
				_haveLoadedSharedResources.set(true);
			} finally {
				_writeLock.unlock();
			}
		}
	}

	/**
	 * The manifest.json parse of this content, reused while it runs. Not started.
	 */
	public synchronized Operation getOrCreateManifestJsonParseOperation() {
		// A finished parse is replaced by a new one. The method is synchronized, so concurrent
		// callers share the same unfinished operation.
		if (_manifestJsonParseOperation == null || _manifestJsonParseOperation.isDone()) {
			_manifestJsonParseOperation = _operationFactory.createManifestJsonParseOperation(this);
		}
		return _manifestJsonParseOperation;
	}

	/**
	 * The publication this content belongs to: the one being shown.
	 */
	public Publication getPublication() {
		// The publication is taken from the application rather than from this entity's publication
		// id, and can be null.
		UnversionedReference<Publication> publication = MainApplication.getPublication();
		return publication == null ? null : publication.getCurrent();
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
			// Setting an equal value does not mark the entity unpersisted, so persist() has
			// nothing to write.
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
			// Same rule as setSize: only a different value needs a new write.
			if (_lastAccessedTime != lastAccessedTime) {
				_lastAccessedTime = lastAccessedTime;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}
}
