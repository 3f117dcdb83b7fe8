/*
 * Models a dynamic banner as a persisted DynamicContent row with one extra tracked property, the
 * manifest href taken from the descriptor's "folio" link. A static, lazily created ORMLite DAO
 * backs getInternalDao and the object cache that postConstruct adds each banner to. updateWith
 * applies the shared fields through the superclass without signalling, then adds the href and
 * calculated changes under the write lock and dispatches the combined list once.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.vo.DynamicBannerDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.LinkDescriptor;
import com.cyviren.travelbrochures.persistence.ModelObjectCache;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;
import com.cyviren.travelbrochures.utils.ModificationKey;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBanner extends DynamicContent<DynamicBanner> {
	@Inject static PersistenceManager _persistenceManager;
	
	/**
	 * Stays null until the first getDao call, which creates it through the injected
	 * PersistenceManager and keeps it for later calls.
	 */
	static Dao<DynamicBanner, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();
	@Inject EntityDeliveryServiceParser _entityParser;
	
	DynamicBanner() {}
	
	public static Dao<DynamicBanner, String> getDao() throws SQLException {
		if(_dao == null) {
			_dao = _persistenceManager.createDao(DynamicBanner.class, "DynamicBanner");
		}
		
		return _dao;
	}
	
	public DynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
		super(dynamicBannerDescriptor);
		// A banner built from a descriptor starts as free to access.
		_accessState = AccessState.FREE;
		
		if(dynamicBannerDescriptor.links != null) {
			Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;
			
			// Only a link keyed "folio" sets the href; without one, _manifestHref keeps whatever
			// value it already has.
			if(links.containsKey("folio")) {
				_manifestHref = links.get("folio").href; 
			}
		}
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		
		try {
			// silentPut registers this banner in the DAO's object cache under its id; a
			// SQLException is logged rather than thrown, and the banner is then left out of the
			// cache.
			ModelObjectCache cache = (ModelObjectCache) getInternalDao().getObjectCache();
			cache.silentPut(DynamicBanner.class, this.getId(), this);
	    }
	    catch (SQLException e) {
	    	DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a DynamicContent to the ModelObjectCache");
	    }
	}
	
	@Override
	public String getType(){
		return "DynamicBanner";
	}
	
	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseDynamicBanner(json);
	}
	
	@Override
	public List<PropertyChange<DynamicBanner>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		// Any other descriptor type, or null, is rejected before the write lock is taken.
		if(!(desc instanceof DynamicBannerDescriptor))
			throw new IllegalArgumentException("You must provide a DynamicBannerDescriptor to update a DynamicBanner");
		DynamicBannerDescriptor dynamicBannerDescriptor = (DynamicBannerDescriptor) desc;
		List<PropertyChange<DynamicBanner>> changeList = null;
		
		_writeLock.lock();
		// True passed as parameter so as to suppress the changeSignal because it won't incorporate
		// the manifestHref till after the call to super.updateWith(...). The combined list is
		// dispatched below instead.
		changeList = super.updateWith(key, caller, desc, true);
		
		try {
			Queue<Object> calculatedPropertyValues = getCalculatedPropertyValues();
			
			
			if(dynamicBannerDescriptor.links != null) {
				Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;
				
				if(links.containsKey("folio")) {
					String href = links.get("folio").href;
					// Example: a stored href "a" and an incoming "b" add one manifestHref change
					// from "a" to "b"; an equal href adds nothing.
					if(!href.equals(_manifestHref)) {
						changeList.add(new PropertyChange<DynamicBanner>(this, "manifestHref", _manifestHref, href, caller));
						_manifestHref = href;
					}
				}
			}
			
			changeList.addAll(getCalculatedChanges(calculatedPropertyValues, caller));
			// Any change at all marks the banner as not yet persisted.
			if(!changeList.isEmpty()) {
				_persisted.set(false);
			}
		}
		finally{
			_writeLock.unlock();
	
			// Dispatch happens after the lock is released, and only when the list is non-empty and
			// the caller did not ask for suppression.
			if(!changeList.isEmpty() && !suppressChangeSignal) {
				_changedSignal.dispatch(changeList);
			}
		}
		
		return changeList;
	}
	
	@Override
	public String toString() {
		return "[DynamicBanner " + getId() +" -- " + hashCode() + "]";
	}
	
	@Override
	public List<DynamicContentSharedResource> getSharedResources() {
		synchronized(_haveLoadedSharedResources) {
			// getAndSet lets the database load run at most once per banner, even if it fails; a
			// failed load leaves the list as it was and is not retried.
			if(!_haveLoadedSharedResources.getAndSet(true)) {
				try {
					synchronized(DynamicBannerSharedResource.DATABASE_LOCK) {
						_sharedResources.addAll(DynamicBannerSharedResource.getDao()
				                   				 .queryBuilder()
				                   				 .where()
				             			   		 .eq("dynamicContent", this)
				             			   		 .query());
					}
				}
				catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load DynamicBannerSharedResource from Database");
				}
			}
		}
		
		_readLock.lock();
		try {
			return _sharedResources;
		}
		finally {
			_readLock.unlock();
		}
	}
	
	@Override
	protected Dao<DynamicBanner, String> getInternalDao() throws SQLException {
		return DynamicBanner.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
