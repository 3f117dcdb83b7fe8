/*
 * Represents a collection whose visible elements are limited by a visibility map from the delivery
 * service, and tracks its pin and download state as bit flags in inherited fields. The map comes
 * with the descriptor in the public constructor. For a database row that carries a visibility
 * hash, it is instead loaded lazily from the FilteredCollectionData table. isVisible checks the
 * map for each element, and persist writes it after the collection row. Pin work runs through
 * operations that are reused while live and recreated once done, and entitlement is derived from
 * the access state and the entitlement service.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.Entitlement;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.utils.ModificationKey;

import java.sql.SQLException;
import java.util.Map;

import javax.inject.Inject;

/**
 * A collection as the reader may see it: its elements filtered by the content visibility the
 * delivery service gave for the reader's rights. It can be pinned (saved for offline reading).
 */
@DatabaseTable(tableName = "collection")
public class FilteredCollection extends Collection {

	/**
	 * Flags of the pin (offline save) state; NONE is no flag set.
	 */
	public enum PinState {
		/**
		 * Values are distinct powers of two so they fit one bitmask in the inherited _pinState;
		 * NONE is zero, which is why isPinStateSet treats it separately.
		 */
		NONE(0),
		PIN_IN_PROGRESS(1),
		PIN_IN_PROGRESS_SILENT(2),
		PINNED(4),
		PINNED_WITH_ERROR(8);

		final int flag;

		PinState(int flag) {
			this.flag = flag;
		}
	}

	/**
	 * Bit flags kept in the inherited _downloaded field; BROWSE_PAGE is bit 0, so a stored value
	 * of 1 means the browse page is downloaded.
	 */
	public enum DownloadPart {
		BROWSE_PAGE(1);

		final int flag;

		DownloadPart(int flag) {
			this.flag = flag;
		}
	}

	@Inject EntitlementService _entitlementService;

	private FilteredCollectionData _filteredCollectionData = null;
	/**
	 * Stays false for rows built by the no-argument constructor, so the first
	 * getFilteredCollectionData call reads the visibility from its own table; the descriptor
	 * constructor sets it true because the data is already in hand.
	 */
	private boolean _hasLoadedFilteredCollectionData = false;

	/**
	 * Each holds the last operation handed out by its getOrCreate method, so callers share one
	 * while it is still running.
	 */
	private Operation _clearPinFlagsOperation;
	private Operation _setPinInProgressOperation;
	private Operation _pinPagedChunksOperation;
	private Operation _setPinnedOperation;
	private Operation _setPinnedWithErrorOperation;
	private Operation _unpinOperation;

	FilteredCollection() {
	}

	public FilteredCollection(CollectionDescriptor descriptor) {
		super(descriptor);
		// Without a visibility map the collection stays unfiltered: no data object and no hash,
		// and isVisible then admits every element.
		if (descriptor.contentVisibilityResponse != null && descriptor.contentVisibilityResponse.contentVisibilityMap != null) {
			_filteredCollectionData = new FilteredCollectionData(getId(), descriptor.contentVisibilityResponse.contentVisibilityMap);
			_visibilityHash = _filteredCollectionData.getHash();
		}
		_hasLoadedFilteredCollectionData = true;
	}

	/**
	 * The hash of the visibility this collection was filtered with, or null if unfiltered.
	 */
	public String getVisibilityHash() {
		_readLock.lock();
		try {
			return _visibilityHash;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Loads at most once per instance; a failed query is logged and leaves the data null, so the
	 * collection shows every element from then on. Without a visibility hash there is no stored
	 * row to look up.
	 */
	private synchronized FilteredCollectionData getFilteredCollectionData() {
		if (!_hasLoadedFilteredCollectionData) {
			_hasLoadedFilteredCollectionData = true;
			if (_visibilityHash != null) {
				try {
					synchronized (FilteredCollectionData.DATABASE_LOCK) {
						_filteredCollectionData = FilteredCollectionData.getDao().queryForId(getId());
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the visibility of %s", this);
				}
			}
		}
		return _filteredCollectionData;
	}

	@Override
	protected boolean isVisible(EntityDescriptor reference) {
		FilteredCollectionData data = getFilteredCollectionData();
		if (data == null || data.getContentVisibilityMap() == null) {
			return true;
		}
		Map<String, Boolean> visibility = data.getContentVisibilityMap();
		// Only an explicit false hides an element, and a name missing from the map is shown. With
		// {a=false, b=true}, a is hidden, while b and an unlisted c are visible.
		return !Boolean.FALSE.equals(visibility.get(reference.entityName));
	}

	@Override
	public void persist() throws SQLException {
		// The collection row is written first, and the visibility row shares its id. The data
		// reference is read under the monitor that guards its lazy load.
		super.persist();
		FilteredCollectionData data;
		synchronized (this) {
			data = _filteredCollectionData;
		}
		if (data != null) {
			data.persist();
		}
	}

	public boolean isPinStateSet(PinState state) {
		_readLock.lock();
		try {
			// NONE has flag 0, and x & 0 is always 0, so NONE is checked as no flag set. With
			// _pinState 4, PINNED gives 4 & 4 = 4, true, while NONE gives false.
			return state == PinState.NONE ? _pinState == 0 : (_pinState & state.flag) != 0;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Replaces the pin state; NONE clears it.
	 */
	public void setPinState(ModificationKey key, Object caller, PinState state) {
		checkKey(key);
		int oldValue;
		_writeLock.lock();
		try {
			oldValue = _pinState;
			// The whole value is replaced, not OR-ed in: setting PINNED after PIN_IN_PROGRESS
			// leaves 4, not 5.
			_pinState = state.flag;
		} finally {
			_writeLock.unlock();
		}
		// Listeners are notified only on an actual change, and only after the write lock is
		// released.
		if (oldValue != state.flag) {
			dispatchChange("pinState", oldValue, state.flag, caller);
		}
	}

	public boolean isDownloaded(DownloadPart part) {
		_readLock.lock();
		try {
			return (_downloaded & part.flag) != 0;
		} finally {
			_readLock.unlock();
		}
	}

	public void setDownloaded(ModificationKey key, Object caller, DownloadPart part, boolean downloaded) {
		checkKey(key);
		int oldValue;
		int newValue;
		_writeLock.lock();
		try {
			oldValue = _downloaded;
			// Sets or clears just this part's bit: from 0, marking BROWSE_PAGE gives 0 | 1 = 1,
			// and clearing it gives 1 & ~1 = 0. Repeating either leaves the value unchanged and
			// dispatches nothing.
			_downloaded = downloaded ? _downloaded | part.flag : _downloaded & ~part.flag;
			newValue = _downloaded;
		} finally {
			_writeLock.unlock();
		}
		if (oldValue != newValue) {
			dispatchChange("downloaded", oldValue, newValue, caller);
		}
	}

	/**
	 * Free and metered collections are entitled; protected ones when the user holds an
	 * entitlement for one of their product ids.
	 */
	public boolean isEntitled() {
		if (getAccessState() != AccessState.PROTECTED) {
			return true;
		}
		Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds());
		return entitlement != null && entitlement.isEntitlement();
	}

	/**
	 * With fetch, asks the entitlement service again (and waits) before answering no.
	 */
	public boolean isEntitled(boolean fetch) {
		// Answers at once when already entitled or when no fetch is asked for; only a denied
		// answer with fetch blocks the caller until the refresh completes.
		if (isEntitled() || !fetch) {
			return isEntitled();
		}
		try {
			refreshEntitlements().waitForCompletion();
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.MODEL, e, "Entitlement refresh of %s started twice", this);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the answer then reflects whatever
			// entitlements are held at this moment.
			Thread.currentThread().interrupt();
		}
		return isEntitled();
	}

	/**
	 * A null or finished operation is not live, so the getOrCreate methods below replace it with a
	 * new one.
	 */
	private static boolean isLive(Operation operation) {
		return operation != null && !operation.isDone();
	}

	/**
	 * Synchronized so that concurrent callers receive the same operation rather than two.
	 */
	public synchronized Operation getOrCreateClearPinFlagsOperation() {
		if (!isLive(_clearPinFlagsOperation)) {
			_clearPinFlagsOperation = _operationFactory.createClearPinFlagsOperation(this);
		}
		return _clearPinFlagsOperation;
	}

	/**
	 * isSilent is used only when a new operation is created; a live one is returned as it was
	 * made.
	 */
	public synchronized Operation getOrCreateSetPinInProgressOperation(boolean isSilent) {
		if (!isLive(_setPinInProgressOperation)) {
			_setPinInProgressOperation = _operationFactory.createSetCollectionPinInProgressOperation(this, isSilent);
		}
		return _setPinInProgressOperation;
	}

	public synchronized Operation getOrCreatePinPagedChunksOperation() {
		if (!isLive(_pinPagedChunksOperation)) {
			_pinPagedChunksOperation = _operationFactory.createPinCollectionPagedChunksOperation(this);
		}
		return _pinPagedChunksOperation;
	}

	public synchronized Operation getOrCreateSetPinnedOperation() {
		if (!isLive(_setPinnedOperation)) {
			_setPinnedOperation = _operationFactory.createSetCollectionPinnedOperation(this);
		}
		return _setPinnedOperation;
	}

	public synchronized Operation getOrCreateSetPinnedWithErrorOperation() {
		if (!isLive(_setPinnedWithErrorOperation)) {
			_setPinnedWithErrorOperation = _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
		}
		return _setPinnedWithErrorOperation;
	}

	public synchronized Operation getOrCreateUnpinOperation() {
		if (!isLive(_unpinOperation)) {
			_unpinOperation = _operationFactory.createUnpinCollectionOperation(this);
		}
		return _unpinOperation;
	}
}
