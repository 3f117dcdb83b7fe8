/*
 * Represents a collection entity: its layout and element-page links, its display flags, and the
 * paging of its elements into chunks. The descriptor constructor turns the layout link into a
 * layout id, parses the enum values and treats missing flags as true. loadAtSync drives loading:
 * it refreshes a shell collection and its layout, fills the leading chunk from the embedded page
 * or the first fetched page, then loads more pages until a target element shows up. While pages
 * load, createContentElement and createCardTemplate turn each element's references into entities,
 * persisting them and refreshing shells. Search collections refresh through their own operation
 * and are never persisted.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.controller.LoadAtTarget;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.vo.CardTemplateDescriptor;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.collection.CollectionLoadMoreElementsOperation;
import com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * A collection (the delivery service's "view"): an ordered list of content elements, loaded page
 * by page into chunks, shown with a layout. Rows live in the "collection" table and are read back
 * as FilteredCollections; search results are plain Collections and are never stored.
 */
@DatabaseTable(tableName = "collection")
public class Collection extends ContentElement<Collection> implements Purgeable {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<Collection, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Dao<Collection, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = (Dao) _persistenceManager.createDao(FilteredCollection.class, "Collection");
			// Rows naming a collection (elements, chunks) then get the live collection object
			// when it is loaded, instead of a bare copy.
			DaoManager.createDao(_dao.getConnectionSource(), Collection.class).setObjectCache(_dao.getObjectCache());
		}
		return _dao;
	}

	public enum ReadingPosition {
		RESET, RETAIN;

		/**
		 * Matching ignores case; any other value, null included, gives null, which
		 * updateProperties treats as not sent.
		 */
		static ReadingPosition parse(String value) {
			return "reset".equalsIgnoreCase(value) ? RESET : "retain".equalsIgnoreCase(value) ? RETAIN : null;
		}
	}

	public enum OpenTo {
		BROWSE_PAGE, CONTENT_VIEW;

		/**
		 * Matches "browsePage" or "contentView" ignoring case; anything else, null included, gives
		 * null.
		 */
		static OpenTo parse(String value) {
			return "browsePage".equalsIgnoreCase(value) ? BROWSE_PAGE : "contentView".equalsIgnoreCase(value) ? CONTENT_VIEW : null;
		}
	}

	@Inject EntityDeliveryServiceParser _entityParser;
	@Inject EntityFactory _entityFactory;

	@DatabaseField(columnName = "layoutId")
	private String _layoutId;
	@DatabaseField(columnName = "layoutHref")
	private String _layoutHref;
	@DatabaseField(columnName = "contentElementsHref")
	private String _contentElementsHref;
	@DatabaseField(columnName = "readingPosition")
	private ReadingPosition _readingPosition;
	@DatabaseField(columnName = "openTo")
	private OpenTo _openTo;
	@DatabaseField(columnName = "isHorizontalNavigationEnabled")
	private boolean _isHorizontalNavigationEnabled = true;
	@DatabaseField(columnName = "allowDownload")
	private boolean _allowDownload = true;
	@DatabaseField(columnName = "viewCount")
	private int _viewCount = 0;
	@DatabaseField(columnName = "size")
	private long _size = 0;
	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime = 0;
	// The columns of FilteredCollection are declared here, so that the one table holds them.
	@DatabaseField(columnName = "pinState")
	int _pinState = 0;
	@DatabaseField(columnName = "downloaded")
	int _downloaded = 0;
	@DatabaseField(columnName = "visibilityHash")
	String _visibilityHash;

	/**
	 * These fields carry no DatabaseField, so a collection read from the table starts as a
	 * non-search collection with no keyword and no embedded page, and it builds its chunks and
	 * layout again when they are first asked for.
	 */
	private boolean _isSearch = false;
	private String _searchKeyword = null;
	private CollectionDescriptor.ElementsDescriptor _embeddedElements = null;
	private CollectionChunks _chunks = null;
	private Layout _layout = null;

	Collection() {
	}

	public Collection(CollectionDescriptor descriptor) {
		super(descriptor);
		_isSearch = descriptor.isSearch;
		_searchKeyword = descriptor.searchKeyword;
		// If no reference can be made from the layout href, the id stays null and getLayout
		// returns null.
		_layoutHref = getLinkHref(descriptor, "layout");
		EntityDescriptor layout = EntityFactory.createReference(_layoutHref, EntityType.LAYOUT);
		_layoutId = layout == null ? null : Entity.createId("Layout", layout);
		_contentElementsHref = getLinkHref(descriptor, "contentElements");
		_readingPosition = ReadingPosition.parse(descriptor.readingPosition);
		_openTo = OpenTo.parse(descriptor.openTo);
		// A missing flag means enabled; only an explicit false turns navigation or download off.
		_isHorizontalNavigationEnabled = descriptor.isHorizontalNavigationEnabled == null || descriptor.isHorizontalNavigationEnabled;
		_allowDownload = descriptor.allowDownload == null || descriptor.allowDownload;
		_embeddedElements = descriptor.elements;
	}

	@Override
	public String getType() {
		return "Collection";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseCollection(json);
	}

	@Override
	protected EntityRefreshOperation createRefreshOperation() {
		// Search results are refreshed through their own operation, while other collections use
		// the collection refresh.
		return isSearch() ? _operationFactory.createSearchRefreshOperation(this) : _operationFactory.createCollectionRefreshOperation(this);
	}

	@Override
	protected List<PropertyChange<Collection>> updateProperties(EntityDescriptor descriptor, Object caller) {
		List<PropertyChange<Collection>> changes = super.updateProperties(descriptor, caller);
		if (!(descriptor instanceof CollectionDescriptor)) {
			return changes;
		}
		CollectionDescriptor desc = (CollectionDescriptor) descriptor;
		String layoutHref = getLinkHref(descriptor, "layout");
		// A new layout href also gives a new layout id and drops the cached layout, so the next
		// getLayout loads the new one.
		if (layoutHref != null && !layoutHref.equals(_layoutHref)) {
			changes.add(new PropertyChange<Collection>(this, "layoutHref", _layoutHref, layoutHref, caller));
			_layoutHref = layoutHref;
			EntityDescriptor layout = EntityFactory.createReference(layoutHref, EntityType.LAYOUT);
			_layoutId = layout == null ? null : Entity.createId("Layout", layout);
			_layout = null;
		}
		String contentElementsHref = getLinkHref(descriptor, "contentElements");
		if (contentElementsHref != null && !contentElementsHref.equals(_contentElementsHref)) {
			changes.add(new PropertyChange<Collection>(this, "contentElementsHref", _contentElementsHref, contentElementsHref, caller));
			_contentElementsHref = contentElementsHref;
		}
		ReadingPosition readingPosition = ReadingPosition.parse(desc.readingPosition);
		if (readingPosition != null && readingPosition != _readingPosition) {
			changes.add(new PropertyChange<Collection>(this, "readingPosition", _readingPosition, readingPosition, caller));
			_readingPosition = readingPosition;
		}
		OpenTo openTo = OpenTo.parse(desc.openTo);
		if (openTo != null && openTo != _openTo) {
			changes.add(new PropertyChange<Collection>(this, "openTo", _openTo, openTo, caller));
			_openTo = openTo;
		}
		if (desc.isHorizontalNavigationEnabled != null && desc.isHorizontalNavigationEnabled != _isHorizontalNavigationEnabled) {
			changes.add(new PropertyChange<Collection>(this, "isHorizontalNavigationEnabled", _isHorizontalNavigationEnabled,
					desc.isHorizontalNavigationEnabled, caller));
			_isHorizontalNavigationEnabled = desc.isHorizontalNavigationEnabled;
		}
		if (desc.allowDownload != null && desc.allowDownload != _allowDownload) {
			changes.add(new PropertyChange<Collection>(this, "allowDownload", _allowDownload, desc.allowDownload, caller));
			_allowDownload = desc.allowDownload;
		}
		// The search mark can only be turned on, and the keyword is replaced only by a non-null
		// value; neither records a PropertyChange.
		if (desc.isSearch && !_isSearch) {
			_isSearch = true;
		}
		if (desc.searchKeyword != null) {
			_searchKeyword = desc.searchKeyword;
		}
		if (desc.elements != null) {
			// Taken by loadAtSync when the leading chunk is still empty.
			_embeddedElements = desc.elements;
		}
		return changes;
	}

	public boolean isSearch() {
		return _isSearch;
	}

	public String getSearchKeyword() {
		return _searchKeyword;
	}

	public ReadingPosition getReadingPosition() {
		_readLock.lock();
		try {
			return _readingPosition;
		} finally {
			_readLock.unlock();
		}
	}

	public OpenTo getOpenTo() {
		_readLock.lock();
		try {
			return _openTo;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isHorizontalNavigationEnabled() {
		_readLock.lock();
		try {
			return _isHorizontalNavigationEnabled;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isDownloadAllowed() {
		_readLock.lock();
		try {
			return _allowDownload;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Counts one more opening of the collection.
	 *
	 * @return the count including this one
	 */
	public int incrementViewCount() {
		// Clears the persisted flag on every call. With a count of 4, this returns 5.
		_writeLock.lock();
		try {
			_persisted.set(false);
			return ++_viewCount;
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * The layout of the browse page: the stored one, or a shell to be refreshed.
	 */
	public synchronized Layout getLayout() {
		// The layout is first read from its table under the Layout lock. If there is no row, a
		// shell is got or created from the href and persisted. After an SQLException, or when no
		// reference can be made, the cache stays null and the next call tries again.
		if (_layout == null && _layoutId != null) {
			try {
				synchronized (Layout.DATABASE_LOCK) {
					_layout = Layout.getDao().queryForId(_layoutId);
				}
				if (_layout == null) {
					EntityDescriptor reference = EntityFactory.createReference(_layoutHref, EntityType.LAYOUT);
					if (reference != null) {
						_layout = (Layout) _entityFactory.getOrCreateEntity(reference);
						_layout.persist();
					}
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the layout of %s", this);
			}
		}
		return _layout;
	}

	/**
	 * Synchronized, so concurrent first callers share one chunk list.
	 */
	public synchronized IChunkList getChunks() {
		if (_chunks == null) {
			_chunks = new CollectionChunks(this);
		}
		return _chunks;
	}

	public ISignalingPagedChunk getLeadingChunk() {
		// Makes sure _chunks is set before it is read on the next line.
		getChunks();
		return _chunks.getLeadingChunk();
	}

	/**
	 * Called by CollectionChunks when the collection has no chunk yet.
	 */
	PagedChunk createLeadingChunk() {
		// The leading chunk starts at the collection's first element page with index 0. It is
		// injected through the application graph before postConstruct runs.
		PagedChunk chunk = new PagedChunk(this, _contentElementsHref, 0);
		MainApplication.getApplication().getApplicationGraph().inject(chunk);
		chunk.postConstruct();
		return chunk;
	}

	/**
	 * Loads elements into the leading chunk: the page embedded in the collection's document or
	 * the first page, then, for a target, further pages until the target element is loaded.
	 */
	public void loadAtSync(LoadAtTarget target) throws Exception {
		// A shell has no document yet. It is refreshed and waited on; if it is still a shell after
		// a refresh that did not fail, loading stops with an exception.
		if (isShell()) {
			waitFor(refresh());
			if (isShell()) {
				throw new Exception("No document for the version of " + this);
			}
		}
		// The layout is refreshed before any element is loaded, because createCardTemplate looks
		// up unversioned templates among the layout's card templates.
		Layout layout = getLayout();
		if (layout != null && layout.isShell()) {
			waitFor(layout.refresh());
		}
		PagedChunk chunk = (PagedChunk) getLeadingChunk();
		CollectionDescriptor.ElementsDescriptor embedded;
		// The embedded page is taken and cleared in one step, so this path adds it to the chunk
		// only once.
		synchronized (this) {
			embedded = _embeddedElements;
			_embeddedElements = null;
		}
		if (embedded != null) {
			chunk.addFirstPage(embedded);
		}
		// A page is fetched only when nothing is loaded and the chunk is not yet complete; an
		// embedded page therefore saves the first request.
		if (chunk.currentSize() == 0 && !chunk.isComplete()) {
			loadMoreSync(chunk);
		}
		// Pages are loaded one blocking request at a time until the named element appears or the
		// chunk is complete. If the target is on page 3 and only page 1 is loaded, two more pages
		// are fetched. A failed page throws and ends the loop.
		if (target != null && target.getEntityName() != null) {
			while (!chunk.isComplete() && !containsElement(chunk, target.getEntityName())) {
				loadMoreSync(chunk);
			}
		}
	}

	/**
	 * Blocks until the operation finishes, then rethrows any throwable it recorded, wrapped in a
	 * new Exception.
	 */
	private static void waitFor(Operation<?> operation) throws Exception {
		operation.waitForCompletion();
		if (operation.getThrowable() != null) {
			throw new Exception("Failed: " + operation, operation.getThrowable());
		}
	}

	/**
	 * The href of the first page of elements.
	 */
	public String getContentElementsHref() {
		_readLock.lock();
		try {
			return _contentElementsHref;
		} finally {
			_readLock.unlock();
		}
	}

	private void loadMoreSync(ISignalingPagedChunk chunk) throws Exception {
		CollectionLoadMoreElementsOperation operation = loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
		operation.waitForCompletion();
		if (operation.getThrowable() != null) {
			throw new Exception("Failed to load the elements of " + this, operation.getThrowable());
		}
	}

	/**
	 * Scans a clone of the chunk's elements and compares names, skipping elements with no content
	 * element; each call walks every element loaded so far.
	 */
	private static boolean containsElement(ISignalingPagedChunk chunk, String entityName) {
		for (CollectionElement element : chunk.getElementsClone()) {
			ContentElement<?> contentElement = element.getContentElement();
			if (contentElement != null && entityName.equals(contentElement.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts loading the next page of the chunk.
	 */
	public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option)
			throws Operation.DoubleStartException {
		// The operation has already been started when it is returned; starting it twice raises
		// DoubleStartException.
		CollectionLoadMoreElementsOperation operation = _operationFactory.createCollectionLoadMoreElementsOperation(chunk, option);
		operation.start();
		return operation;
	}

	/**
	 * The content element an element page names (a shell unless already known), or null when the
	 * element is filtered out.
	 */
	ContentElement<?> createContentElement(EntityDescriptor reference) throws SQLException {
		// The visibility filter runs before any entity is created, so hidden elements are never
		// looked up or stored.
		if (!isVisible(reference)) {
			return null;
		}
		Entity<?> entity = _entityFactory.getOrCreateEntity(reference);
		// An entity of any other kind is logged and dropped, and the page gets null for it.
		if (!(entity instanceof ContentElement)) {
			DpsLog.w(DpsLogCategory.MODEL, "Element %s of %s is not a content element", reference.selfHref, this);
			return null;
		}
		// Elements of a search are not persisted, in line with the search collection itself.
		if (!isSearch()) {
			entity.persist();
		}
		if (entity.isShell()) {
			// A card shows the element's title and thumbnail: its document is loaded with the page.
			try {
				waitFor(entity.refresh());
			} catch (Exception e) {
				// A failed refresh is only logged, so the shell is still returned and its card may
				// lack a title or thumbnail.
				DpsLog.e(DpsLogCategory.MODEL, e, "Failed to refresh %s", entity);
			}
		}
		return (ContentElement<?>) entity;
	}

	/**
	 * Whether an element of the given reference is shown. Plain collections show all.
	 */
	protected boolean isVisible(EntityDescriptor reference) {
		return true;
	}

	/**
	 * The card template an element page names for an element, or null.
	 */
	CardTemplate createCardTemplate(EntityDescriptor reference) throws SQLException {
		// The href is null when the reference has no links or no "cardTemplate" link.
		String href = reference.links == null || reference.links.get("cardTemplate") == null ? null
				: reference.links.get("cardTemplate").href;
		EntityDescriptor templateReference = EntityFactory.createReference(href, EntityType.CARD_TEMPLATE);
		if (templateReference == null) {
			return null;
		}
		if (templateReference.version == null) {
			// Without a version, the element means the layout's template of that name.
			Layout layout = getLayout();
			// If the layout is missing or has no template with that entity id, lookup falls
			// through to the entity factory below.
			if (layout != null) {
				for (CardTemplate cardTemplate : layout.getCardTemplates()) {
					if (templateReference.entityId.equals(cardTemplate.getEntityId())) {
						return cardTemplate;
					}
				}
			}
		}
		CardTemplate cardTemplate = _entityFactory.getOrCreateCardTemplate((CardTemplateDescriptor) templateReference);
		// The template is persisted, then a shell is refreshed and waited on; a failed refresh is
		// logged and the shell is returned.
		cardTemplate.persist();
		if (cardTemplate.isShell()) {
			try {
				waitFor(cardTemplate.refresh());
			} catch (Exception e) {
				DpsLog.e(DpsLogCategory.MODEL, e, "Failed to refresh %s", cardTemplate);
			}
		}
		return cardTemplate;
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
			// The persisted flag is cleared only when the value actually changes, so setting the
			// same size again does nothing.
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
			// As with setSize, an unchanged time leaves the persisted flag as it is.
			if (_lastAccessedTime != lastAccessedTime) {
				_lastAccessedTime = lastAccessedTime;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Search results are never stored.
	 */
	@Override
	public void persist() throws SQLException {
		// This keeps search results out of the collection table, while other collections go
		// through the inherited persist.
		if (!isSearch()) {
			super.persist();
		}
	}

	@Override
	protected Dao<Collection, String> getInternalDao() throws SQLException {
		return Collection.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
