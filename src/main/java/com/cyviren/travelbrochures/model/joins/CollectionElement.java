/*
 * Models one entry of a collection as an ORMLite row that joins a parent collection to a content
 * element at a chunk and index, with a card template, sort value and saved scroll position. The
 * parent collection and card template are stored as foreign references and reloaded through their
 * own DAOs on first access. The content element is found by identifier and type, either cached
 * directly or read through an unversioned reference. Setters change fields under a write lock and
 * clear the persisted flag, so persist writes only changed rows. Scroll, ready and paywall changes
 * are broadcast through a change signal that postConstruct creates, so postConstruct has to run
 * before those setters dispatch.
 */
package com.cyviren.travelbrochures.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.collectionview.controller.NavigationController;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.ScrollPosition;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationOwner;
import com.cyviren.travelbrochures.operation.OperationOwnerDelegate;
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

@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent {
	@Inject static PersistenceManager _persistenceManager;
	/**
	 * Shared by every element and filled by getDao on its first call, which needs the static
	 * persistence manager to be injected first.
	 */
	static Dao<CollectionElement, Integer> _dao = null;	
	/**
	 * persist and unpersist hold this monitor around their DAO writes and deletes.
	 */
	public static final Object DATABASE_LOCK = new Object(); 		

	
	public static Dao<CollectionElement, Integer> getDao() throws SQLException{
		if(_dao == null)
			_dao = _persistenceManager.createDao(CollectionElement.class, Integer.class);
		
		return _dao;
	}
    /**
     * Stays null until postConstruct creates it.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;
	@Inject SignalFactory _signalFactory;
	@Inject BackgroundExecutor _executor;
	@Inject EntityFactory _entityFactory;

	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(columnName="sortValue")
	private String _sortValue = null;
	/**
	 * Set in postConstruct for unversioned content passed to the constructor, or loaded later by
	 * getUnversionedReference using the identifier.
	 */
	private UnversionedReference<ContentElement> _unversionedContentElement = null;
	/**
	 * Set by the public constructor, or cached by getContentElement after a query by identifier
	 * and type.
	 */
	private ContentElement<?> _versionedContentElement = null; 
    private boolean _hasPostConstructed = false;	
    
	@DatabaseField(columnName="scrollPosition", dataType=DataType.SERIALIZABLE)
    private ScrollPosition _scrollPosition;	
	
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();	
	
	private Card _card = null;	
    
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	/**
	 * Both load flags start false for rows read by ORMLite, whose foreign fields hold only ids
	 * until the getters query the full rows. The public constructor sets them true because it
	 * receives full objects.
	 */
	private final AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);
	private final AtomicBoolean _hasLoadedCollection = new AtomicBoolean(false);	
	private final AtomicBoolean _hasCreatedCard = new AtomicBoolean(false);	
	private final AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
	/**
	 * A true persisted flag means the row needs no write. A true unpersisted flag means the row
	 * was deleted or is not to be stored, and persist then skips writing it.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);	
    private boolean _isReady = false;
	private boolean _isPaywallShown = false;
	/**
	 * getContentElement returns sideloaded content first, without a database lookup.
	 */
	private ContentElement<?> _sideloadedContentElement = null;	
		
	/**
	 * Collection, chunk and index together must be unique, and they share contentQueryIndex with
	 * the content element id.
	 */
	@DatabaseField(columnName="collectionId", foreign=true, uniqueCombo=true, indexName="contentQueryIndex")
	private Collection _collection;
	@DatabaseField(columnName="contentElementId", indexName="contentQueryIndex")
	private String _contentElementIdentifier;
	@DatabaseField(columnName="contentElementType")
	private EntityType _contentElementType;
	@DatabaseField(columnName="chunkId", uniqueCombo=true, indexName="contentQueryIndex")
	private int _chunkId;
	@DatabaseField(columnName="index", uniqueCombo=true, indexName="contentQueryIndex")
	private int _index;	
	@DatabaseField(columnName="cardTemplateId", foreign=true)
	private CardTemplate _cardTemplate;

       
	/**
	 * Rows loaded this way start persisted, so persist does nothing until a setter changes a
	 * field.
	 */
	CollectionElement() {
		// default constructor for ormlite
        _persisted.set(true);

	}
	
	public CollectionElement(Collection collection,
			ContentElement<?> contentElement, int chunkId, int index, String sortValue,
			CardTemplate cardTemplate, boolean persisted) {
		super();
		
		_collection = collection;				
		_versionedContentElement = contentElement;
		_contentElementIdentifier = getIdentifier(contentElement);	
		_contentElementType = EntityType.parse(contentElement);
		_chunkId = chunkId;
		_index = index;	
		_sortValue = sortValue;
		_cardTemplate = cardTemplate;		
		_hasLoadedCardTemplate.set(true);
		_hasLoadedCollection.set(true);
		// Passing persisted=false sets the unpersisted flag, so persist skips the element and
		// unpersist returns at once. Passing true leaves the persisted flag false, so the first
		// persist call writes the row.
		_unpersisted.set(!persisted);
		if (contentElement.isSideloaded()) {
			_sideloadedContentElement = contentElement;
		}
	}


	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}	
	
	/**
	 * Articles, banners and dynamic banners are identified by getId, collections by getEntityId,
	 * and any other type yields null.
	 */
	private String getIdentifier(ContentElement element){
		return element instanceof Article ? element.getId() :
			element instanceof Banner ? element.getId() :
			element instanceof DynamicBanner ? element.getId() :
			element instanceof Collection ? element.getEntityId() :
			null;
	}

	public Collection getCollection() {
		// Synchronizing on the flag lets only one thread reload the collection. getAndSet marks it
		// loaded before the query, so a failed query is not retried and the id-only object stays.
		synchronized (_hasLoadedCollection) {
			if (!_hasLoadedCollection.getAndSet(true)) {
				if (_collection != null) {
					synchronized (Collection.DATABASE_LOCK){
						try {
							_collection = Collection.getDao().queryForId(_collection.getId());
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection from Database");
						}
					}
				}
			}
		}
		_readLock.lock();
		try {			
			return _collection;
		}
		finally {
			_readLock.unlock();
		}		
	}

	public ContentElement<?> getContentElement() {
		// Sideloaded content takes precedence over stored content and is read without the lock.
		if (_sideloadedContentElement != null) {		 
			return _sideloadedContentElement;
		} 
				
		_readLock.lock();
		try {
			// Versioned elements are fetched by identifier and type, then cached. Unversioned ones
			// are resolved through the reference's current value on every call (null when the
			// reference failed to load).
			if (isVersioned()) {
				if (_versionedContentElement == null) {
					_versionedContentElement = ContentElement.queryById(_contentElementIdentifier, _contentElementType.toString());
				}
				return _versionedContentElement;
			} 
			UnversionedReference<ContentElement> reference = getUnversionedReference();
			return reference == null ? null : reference.getCurrent();

		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem getting a ContentElement");			
			return null;
		}	
		finally {
			_readLock.unlock();		
		}
	}
	
	public boolean isVersioned() {		
		_readLock.lock();				
		try {
			// FILTERED_COLLECTION returns false. VIEW logs a warning and falls through to return
			// false. Every other type returns true.
			switch(_contentElementType){
			case VIEW:
				DpsLog.w(DpsLogCategory.MODEL, "CollectionElement contains an unfiltered collection");
				break;
			case FILTERED_COLLECTION: 
				return false;
			default:
				return true;
			}				
		}
		finally {
			_readLock.unlock();			
		}		
		return false;
	}	

	public void setChunkId(int chunkId) {
		_writeLock.lock();
		try {		
			_chunkId = chunkId;
			// Clearing the persisted flag makes the next persist write the new chunk.
			_persisted.set(false);
		}
		finally {
			_writeLock.unlock();			
		}		
	}

	public int getChunkId() {
		_readLock.lock();
		try {		
			return _chunkId;
		}
		finally {
			_readLock.unlock();			
		}					
	}

	public int getIndex() {
		_readLock.lock();
		try {				
			return _index;
		}
		finally {
			_readLock.unlock();			
		}					
	}
		
	public void setIndex(int index) {
		_writeLock.lock();
		try {					
			_index = index;				
			// Clearing the persisted flag makes the next persist write the new index.
			_persisted.set(false);
		}
		finally {
			_writeLock.unlock();			
		}				
	}
		
	
	public boolean isViewable(){
		ContentElement<?> contentElement = getContentElement();
		// Null content counts as viewable, since null is neither banner type.
		return !(contentElement instanceof Banner || contentElement instanceof DynamicBanner);
	}
	
	public int getId() {
		_readLock.lock();
		try {
			return _id;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getSortValue() {
		_readLock.lock();
		try {
			return _sortValue;
		}
		finally {
			_readLock.unlock();
		}				
	}


	public CardTemplate getCardTemplate() {
		synchronized (_hasLoadedCardTemplate) {
			// Same lazy reload as getCollection: only the first call queries, and a failed query
			// leaves the id-only template in place.
			if (!_hasLoadedCardTemplate.getAndSet(true)) {
				if (_cardTemplate != null) {
					synchronized (CardTemplate.DATABASE_LOCK){						
						try {
							_cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");						
						}
					}
				}
			}
		}
		_readLock.lock();
		try {			
			return _cardTemplate;
		}
		finally {
			_readLock.unlock();
		}		
	}

	public Signal<List<PropertyChange<CollectionElement>>>getChangedSignal(){
		return _changedSignal;
	}
	
	public UnversionedReference<ContentElement> getUnversionedReference(){

		// Runs without the element lock. The content identifier is the reference's primary key,
		// and a failed query leaves the field null, so the next call queries again.
		if (_unversionedContentElement == null) {
			try {
				synchronized (UnversionedReference.DATABASE_LOCK){										
					_unversionedContentElement = UnversionedReference.getDao().queryForId(_contentElementIdentifier);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Unversioned Collection reference form the Database");

			}
		}
		return _unversionedContentElement;		
	}
	
	
	public void backgroundPersist(){
		// The executor runs persist later. A failure is only logged at debug level, and persist
		// resets its own flag so a later call can write again.
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.d(DpsLogCategory.DATABASE, "Fail to persist CollectionElement");
				}
			}
		});
	}
	
	public void setScrollPosition(ScrollPosition scrollPosition, NavigationController.ScrollDescriptor scrollDescriptor, boolean forceSignalDispatch){
    	// A true forceSignalDispatch makes listeners hear the change even when the position is
    	// unchanged.
    	boolean requiresDispatch = forceSignalDispatch;
    	_writeLock.lock();
    	ScrollPosition oldPosition = _scrollPosition;
    	try {
    		if (_scrollPosition != null || scrollPosition != null) {
    			// A change from null to a position, or back to null, replaces the value and marks
    			// it unsaved but dispatches only when forced.
    			if (_scrollPosition == null || scrollPosition == null){
    				_scrollPosition = scrollPosition;    			
    				_persisted.set(false);
    			}
    			else if (!_scrollPosition.equals(scrollPosition) ) {    			
    				// Between two unequal positions, a signal is needed only when their
    				// interval-index windows differ. Two positions that differ elsewhere but share
    				// a window are stored without a signal.
    				requiresDispatch |= !_scrollPosition.equalsIntervalIndexWindow(scrollPosition);	
    				_scrollPosition = scrollPosition;
    				_persisted.set(false);
    			} 
    		}
    	}
    	finally {
    		_writeLock.unlock();
    	}
		if (_versionedContentElement != null) {
	     	DpsLog.v(DpsLogCategory.MODEL, "setScrollPosition %s on %s", _scrollPosition, _versionedContentElement.getName());			
		}
    	if(requiresDispatch){    		
    		// Dispatch runs after the write lock is released, so listeners never run while it is
    		// held.
    		_changedSignal.dispatch(PropertyChange.createList(this, "scrollPosition", oldPosition, scrollPosition, scrollDescriptor));	
    	}   	
    }

    public ScrollPosition getScrollPosition() {
    	_readLock.lock();
    	try
    	{
        	return _scrollPosition;    		
    	}
    	finally
    	{
    		_readLock.unlock();    		
    	}
    }
    
    public void setReady(boolean ready){
    	List<PropertyChange<CollectionElement>> changeList = null;
    	// Runs without the lock. The signal fires only when the flag actually flips and carries
    	// the old and new values.
    	if(ready != _isReady){
    		changeList = PropertyChange.createList(this, "isReady", _isReady,  ready);
    		_isReady = ready;
    	}
    	if(changeList != null && !changeList.isEmpty())
    		_changedSignal.dispatch(changeList);
    }
    public boolean isReady(){
    	return _isReady;
    }
    
    public void setPaywallShown(boolean paywallShown){
    	List<PropertyChange<CollectionElement>> changeList = null;
    	if(paywallShown != _isPaywallShown){
    		changeList = PropertyChange.createList(this, "isPaywallShown", _isPaywallShown,  paywallShown);
    		_isPaywallShown = paywallShown;
    	}
    	if(changeList != null && !changeList.isEmpty())
    		_changedSignal.dispatch(changeList);
    }
    
    public boolean isPaywallShown(){
    	return _isPaywallShown;
    }

    public boolean canUpdate(){
    	// Versioned content can never update. For unversioned content the reference decides.
    	return isVersioned() ? false : getUnversionedReference().canUpdate();
    }
    

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
		if (_versionedContentElement != null) {
			// For unversioned content passed to the constructor, the entity factory supplies the
			// shared reference keyed by entity id, so getContentElement later reads its current
			// value.
			if (!isVersioned()) {
				_unversionedContentElement = _entityFactory.getOrCreateUnversionedReference(_versionedContentElement.getEntityId(), _versionedContentElement);
			}
		}
	}	

	private boolean shouldPersist(){
		// Elements of a search collection are never written or deleted.
		if(_collection != null && _collection.isSearch() )
			return false;
		return true;
	}			
	
	@Override
	public void persist() throws SQLException {
		if (!shouldPersist())
			return;
		_readLock.lock();		
		try {
			// getAndSet claims the write, so concurrent callers sharing the read lock write once
			// per change. An unpersisted element is skipped but still counts as persisted.
			if(!_persisted.getAndSet(true) && !_unpersisted.get())
			synchronized (CollectionElement.DATABASE_LOCK){				
				try {
					CollectionElement.getDao().createOrUpdate(this);
				} catch (SQLException e) {
					// A failed write is tried again by the next call.
					_persisted.set(false);
					throw e;
				}
			}
		}
		finally {
			_readLock.unlock();			
		}
	}

	public void unpersist() throws SQLException {
		if (!shouldPersist())
			return;
		_writeLock.lock();
		try {
			// A second unpersist call returns at once.
			if(_unpersisted.getAndSet(true))
				return;
			
			synchronized (CollectionElement.DATABASE_LOCK){				
				try {
					CollectionElement.getDao().delete(this);
				} catch (SQLException e) {
					// A failed delete is tried again by the next call.
					_unpersisted.set(false);
					throw e;
				}
			}
			// Marking the row persisted keeps a later persist from writing the deleted row back.
			_persisted.set(true);
		}
		finally {
			_writeLock.unlock();			
		}				
	}
	
	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}
	@Override
    public void registerOperation(Operation<?> operation){
    	// Registration and completion take the write lock, while getCurrentStateChangingOperation
    	// and validateKey call the delegate without it.
    	_writeLock.lock();
    	try
    	{
			_operationOwnerDelegate.registerOperation(operation);
    	}
    	finally
    	{
    		_writeLock.unlock();
    	}   	  	
    }
	@Override
    public void operationComplete(Operation<?> operation){
		_writeLock.lock();
		try {
			_operationOwnerDelegate.operationComplete(operation);
		}
		finally {
			_writeLock.unlock();
		}
	}
    @Override
    public boolean validateKey(ModificationKey key){
    	return _operationOwnerDelegate.validateKey(key);
    }
    public boolean isTopLevelCollection(){
		// True only for an element with no parent collection and no sideloaded content.
		return _collection == null && _sideloadedContentElement == null;
    }
}
