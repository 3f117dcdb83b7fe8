/*
 * Stores dynamic-banner shared resources in their own ORMLite table, reusing the fields and locks
 * of DynamicContentSharedResource. The class keeps its own DAO, created on first getDao call, and
 * its own lock object. It overrides persist to write through that DAO.
 */
package com.cyviren.travelbrochures.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.persistence.PersistenceManager;

import java.sql.SQLException;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBannerSharedResource  extends DynamicContentSharedResource {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<DynamicBannerSharedResource, Integer> _dao = null;	
	public static final Object DATABASE_LOCK = new Object(); 	
	
	public static Dao<DynamicBannerSharedResource, Integer> getDao() throws SQLException{
		if(_dao == null)
			_dao = _persistenceManager.createDao(DynamicBannerSharedResource.class, Integer.class);
		
		return _dao;
	}	
	
	DynamicBannerSharedResource(){ }	
    
    public DynamicBannerSharedResource(DynamicBanner dynamicBanner,	Resource resource, UnversionedReference<SharedResource> sharedResource) {
	    super(dynamicBanner, resource, sharedResource);    
    }
    
	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			// getAndSet lets only one caller write per change. A row flagged unpersisted is
			// skipped but still counts as persisted.
			if (!_persisted.getAndSet(true)) {
				if (!_unpersisted.get()) {
					synchronized (DATABASE_LOCK) {
						try {
							// getDao here is this class's own static method, so the write goes
							// through the DAO for this table.
							getDao().createOrUpdate(this);
						} catch (SQLException e) {
							// A failed write is tried again by the next call.
							_persisted.set(false);
							throw e;
						}
					}
				}
			}			
		}
		finally {
			_readLock.unlock();			
		}
	}	
}
