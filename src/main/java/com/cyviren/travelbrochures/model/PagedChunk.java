package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationOwnerDelegate;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.persistence.Persistent;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.ModificationKey;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * A run of consecutive elements of a collection, filled page by page from the delivery service
 * (the "contentElements" link of the collection, then each page's "next" link). Its elements are
 * CollectionElement rows with this chunk's id.
 */
@DatabaseTable
public class PagedChunk implements ISignalingPagedChunk, Persistent {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<PagedChunk, Integer> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<PagedChunk, Integer> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(PagedChunk.class, Integer.class);
		}
		return _dao;
	}

	@Inject SignalFactory _signalFactory;
	@Inject EntityFactory _entityFactory;
	@Inject EntityDeliveryServiceParser _entityParser;
	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;

	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(columnName = "collectionId", foreign = true, index = true)
	private Collection _collection;
	@DatabaseField(columnName = "startIndex")
	private int _startIndex;
	@DatabaseField(columnName = "totalSize")
	private int _totalSize = -1;
	@DatabaseField(columnName = "nextPageHref")
	private String _nextPageHref;

	private final List<CollectionElement> _elements = new ArrayList<CollectionElement>();
	private final AtomicBoolean _hasLoadedElements = new AtomicBoolean(false);
	private final Object _loadLock = new Object();
	private SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;
	private boolean _hasPostConstructed = false;

	private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private final Lock _readLock = _lock.readLock();
	private final Lock _writeLock = _lock.writeLock();
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	PagedChunk() {
		// default constructor for ormlite
		_persisted.set(true);
	}

	/**
	 * A chunk of the collection starting at the page at firstPageHref.
	 */
	public PagedChunk(Collection collection, String firstPageHref, int startIndex) {
		_collection = collection;
		_nextPageHref = firstPageHref;
		_startIndex = startIndex;
		_hasLoadedElements.set(true);
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_elementsAddedSignal = _signalFactory.createSignal();
	}

	public int getId() {
		return _id;
	}

	/**
	 * Set by the collection owning this chunk, so rows read from the database point at the live
	 * collection object.
	 */
	void setCollection(Collection collection) {
		_collection = collection;
	}

	public Collection getCollection() {
		return _collection;
	}

	private void loadElements() {
		synchronized (_hasLoadedElements) {
			if (_hasLoadedElements.getAndSet(true)) {
				return;
			}
			try {
				List<CollectionElement> elements;
				synchronized (CollectionElement.DATABASE_LOCK) {
					elements = CollectionElement.getDao().queryBuilder()
							.orderBy("index", true)
							.where().eq("collectionId", _collection)
							.and().eq("chunkId", _id)
							.query();
				}
				_writeLock.lock();
				try {
					_elements.clear();
					_elements.addAll(elements);
				} finally {
					_writeLock.unlock();
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the elements of chunk %d", _id);
			}
		}
	}

	/**
	 * The href of the page to load next, or null when all are loaded. Until its first page is
	 * loaded, the leading chunk follows the collection's "contentElements" link, which a refresh
	 * of a shell collection fills in.
	 */
	private String getNextPageHref() {
		_readLock.lock();
		try {
			if (_nextPageHref == null && _totalSize < 0 && _startIndex == 0) {
				return _collection.getContentElementsHref();
			}
			return _nextPageHref;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * A chunk of a shell collection is not complete: the collection's document is not known yet.
	 */
	@Override
	public boolean isComplete() {
		loadElements();
		_readLock.lock();
		try {
			if (_totalSize < 0 && _collection.isShell()) {
				return false;
			}
		} finally {
			_readLock.unlock();
		}
		return getNextPageHref() == null;
	}

	@Override
	public int currentSize() {
		loadElements();
		_readLock.lock();
		try {
			return _elements.size();
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public int totalSize() {
		loadElements();
		_readLock.lock();
		try {
			return _totalSize < 0 ? _elements.size() : _totalSize;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public int currentViewableSize() {
		return getViewableElements().size();
	}

	@Override
	public CollectionElement getViewableElement(int index) {
		return getViewableElements().get(index);
	}

	/**
	 * The elements that can be opened (banners cannot), in order.
	 */
	@Override
	public List<CollectionElement> getViewableElements() {
		List<CollectionElement> viewable = new ArrayList<CollectionElement>();
		for (CollectionElement element : getElementsClone()) {
			if (element.isViewable()) {
				viewable.add(element);
			}
		}
		return viewable;
	}

	@Override
	public List<CollectionElement> getElementsClone() {
		loadElements();
		_readLock.lock();
		try {
			return new ArrayList<CollectionElement>(_elements);
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
		return _elementsAddedSignal;
	}

	@Override
	public void loadMore(ModificationKey key, LoadMoreOption option) throws Exception {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("Invalid ModificationKey for chunk " + _id);
		}
		// One page at a time: a second caller loads the page after the one the first loaded.
		synchronized (_loadLock) {
			loadNextPage();
		}
	}

	private void loadNextPage() throws Exception {
		String href = getNextPageHref();
		if (href == null) {
			return;
		}
		Request request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(href)).build();
		Response response = _httpUtils.execute(_httpUtils.getHttpClient().newCall(request), request);
		ResponseBody body = response.body();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("Failed to load elements page " + href + ": " + response.code());
			}
			addPage(_entityParser.parseCollectionElements(body.byteStream()));
		} finally {
			if (body != null) {
				body.close();
			}
		}
	}

	/**
	 * Adds the page embedded in the collection's document, unless elements are loaded already.
	 */
	void addFirstPage(CollectionDescriptor.ElementsDescriptor page) throws SQLException {
		synchronized (_loadLock) {
			if (currentSize() == 0) {
				addPage(page);
			}
		}
	}

	/**
	 * Adds the elements of a page (fetched here, or embedded in the collection's document) after
	 * the loaded ones, persists them unless the collection is a search, and dispatches them.
	 */
	void addPage(CollectionDescriptor.ElementsDescriptor page) throws SQLException {
		loadElements();
		// The elements name this chunk by its id, which the first write assigns.
		persist();
		int index;
		_readLock.lock();
		try {
			index = _elements.size();
		} finally {
			_readLock.unlock();
		}
		// Built outside the lock: shells may be refreshed from the delivery service meanwhile.
		List<CollectionElement> added = new ArrayList<CollectionElement>();
		if (page.items != null) {
			for (int i = 0; i < page.items.size(); i++) {
				ContentElement<?> contentElement = _collection.createContentElement(page.items.get(i));
				if (contentElement == null) {
					continue;
				}
				CardTemplate cardTemplate = _collection.createCardTemplate(page.items.get(i));
				added.add(_entityFactory.createCollectionElement(_collection, contentElement, _id, index++,
						String.valueOf(page.startIndex + i), cardTemplate, !_collection.isSearch()));
			}
		}
		_writeLock.lock();
		try {
			_elements.addAll(added);
			_totalSize = page.totalNumberOfItems;
			_nextPageHref = page.nextPageHref;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		if (!_collection.isSearch()) {
			persist();
			for (CollectionElement element : added) {
				element.persist();
			}
		}
		DpsLog.d(DpsLogCategory.MODEL, "Added %d elements to chunk %d of %s", added.size(), _id, _collection);
		_elementsAddedSignal.dispatch(new ChunkElementsAddedData(this, added));
	}

	@Override
	public void persist() throws SQLException {
		if (_collection != null && _collection.isSearch()) {
			return;
		}
		_readLock.lock();
		try {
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

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public String toString() {
		return "[PagedChunk " + _id + " of " + _collection + "]";
	}
}
