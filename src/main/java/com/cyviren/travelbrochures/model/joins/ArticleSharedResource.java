/*
 * Database row linking an article to a shared resource, written through an ORMLite DAO. The DAO is
 * built on first use from the statically injected persistence manager, so injection must finish
 * before getDao or persist is called. persist writes at most once per object while the inherited
 * read lock is held, and each write also holds one class-wide lock.
 */
package com.cyviren.travelbrochures.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.persistence.PersistenceManager;

import java.sql.SQLException;

import javax.inject.Inject;

@DatabaseTable
public class ArticleSharedResource extends DynamicContentSharedResource {
	@Inject
	static PersistenceManager _persistenceManager;
	static Dao<ArticleSharedResource, Integer> _dao = null;
	
	public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
		}
		
		return _dao;
	}
	
	public static final Object DATABASE_LOCK = new Object();
	
	ArticleSharedResource() {
		super();
	}
	
	public ArticleSharedResource(Article article, Resource resource,
			UnversionedReference<SharedResource> sharedResource) {
		super(article, resource, sharedResource);
	}
	
	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			// getAndSet marks the row persisted before writing, so repeat calls skip the write; if
			// unpersisted is already set, the flag still flips but nothing is written.
			if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
				// DATABASE_LOCK is shared by every instance, so writes of this type run one at a
				// time.
				synchronized(DATABASE_LOCK) {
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
	
}
