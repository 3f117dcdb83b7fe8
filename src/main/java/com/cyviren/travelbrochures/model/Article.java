/*
 * An article stored with OrmLite, where only the legacy folio flag and the productIds link are
 * columns. Fit-to-screen, smooth scrolling, target size, tiles, overlays and the parsed flag live
 * only in memory and are set by updateProperties from a descriptor. updateProperties compares each
 * descriptor value with the current one, stores the new one and returns a PropertyChange for each
 * difference; the getters read under the read lock from DynamicContent. The static DAO is created
 * lazily from the injected static PersistenceManager, and DATABASE_LOCK is the object handed to
 * the superclass through getDatabaseLock.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.joins.ArticleSharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.vo.ArticleDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;
import com.cyviren.travelbrochures.utils.ModificationKey;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * An article. Its tiles and overlays come from its article xml (folio) once downloaded; they are
 * kept in memory only, so an article read again from the database is parsed again.
 */
@DatabaseTable
public class Article extends DynamicContent<Article> {
	/**
	 * Static injection must happen before getDao is first called, since getDao dereferences it.
	 */
	@Inject static PersistenceManager _persistenceManager;
	static Dao<Article, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Created on the first call from the persistence manager and reused afterwards.
	 */
	public static Dao<Article, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Article.class, "Article");
		}
		return _dao;
	}

	@Inject EntityDeliveryServiceParser _entityParser;

	@DatabaseField(columnName = "isLegacyFolioFormat")
	private boolean _isLegacyFolioFormat;
	@DatabaseField(columnName = "productIdsHref")
	private String _productIdsHref;

	private boolean _isFitToScreen = false;
	private boolean _isSmoothScrolling = false;
	private Dimension _targetDimension = null;
	private List<Tile> _tiles = null;
	private List<Overlay> _overlays = null;
	private boolean _isArticleAndOverlaysXmlParsed = false;

	/**
	 * No-argument constructor for OrmLite to build instances from rows; the in-memory fields keep
	 * their defaults, so tiles and overlays stay null until updateProperties sets them.
	 */
	Article() {
	}

	public Article(ArticleDescriptor descriptor) {
		super(descriptor);
		// A null flag in the descriptor counts as false.
		_isLegacyFolioFormat = descriptor.isLegacyFolioFormat != null && descriptor.isLegacyFolioFormat;
		_productIdsHref = getLinkHref(descriptor, "productIds");
	}

	@Override
	public String getType() {
		return "Article";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseArticle(json);
	}

	@Override
	protected List<PropertyChange<Article>> updateProperties(EntityDescriptor descriptor, Object caller) {
		// The superclass's changes come first; the article's own are appended to the same list.
		List<PropertyChange<Article>> changes = super.updateProperties(descriptor, caller);
		// A descriptor that is not an ArticleDescriptor yields only the superclass's changes.
		if (!(descriptor instanceof ArticleDescriptor)) {
			return changes;
		}
		ArticleDescriptor desc = (ArticleDescriptor) descriptor;
		// For this and the optional properties below, null in the descriptor means leave the value
		// as it is, and a change is recorded only when the value differs: current false,
		// descriptor true records false to true and stores true; descriptor null records nothing.
		if (desc.isLegacyFolioFormat != null && desc.isLegacyFolioFormat != _isLegacyFolioFormat) {
			changes.add(new PropertyChange<Article>(this, "isLegacyFolioFormat", _isLegacyFolioFormat, desc.isLegacyFolioFormat, caller));
			_isLegacyFolioFormat = desc.isLegacyFolioFormat;
		}
		String productIdsHref = getLinkHref(descriptor, "productIds");
		if (productIdsHref != null && !productIdsHref.equals(_productIdsHref)) {
			changes.add(new PropertyChange<Article>(this, "productIdsHref", _productIdsHref, productIdsHref, caller));
			_productIdsHref = productIdsHref;
		}
		if (desc.isFitToScreen != null && desc.isFitToScreen != _isFitToScreen) {
			changes.add(new PropertyChange<Article>(this, "isFitToScreen", _isFitToScreen, desc.isFitToScreen, caller));
			_isFitToScreen = desc.isFitToScreen;
		}
		if (desc.isSmoothScrolling != null && desc.isSmoothScrolling != _isSmoothScrolling) {
			changes.add(new PropertyChange<Article>(this, "isSmoothScrolling", _isSmoothScrolling, desc.isSmoothScrolling, caller));
			_isSmoothScrolling = desc.isSmoothScrolling;
		}
		if (desc.targetDimension != null && !desc.targetDimension.equals(_targetDimension)) {
			changes.add(new PropertyChange<Article>(this, "targetDimension", _targetDimension, desc.targetDimension, caller));
			_targetDimension = desc.targetDimension;
		}
		// Tiles and overlays are replaced and a change recorded whenever the descriptor has them,
		// even if equal. The stored list is a copy, while the change carries the descriptor's own
		// list as its new value.
		if (desc.tiles != null) {
			changes.add(new PropertyChange<Article>(this, "tiles", _tiles, desc.tiles, caller));
			_tiles = new ArrayList<Tile>(desc.tiles);
		}
		if (desc.overlays != null) {
			changes.add(new PropertyChange<Article>(this, "overlays", _overlays, desc.overlays, caller));
			_overlays = new ArrayList<Overlay>(desc.overlays);
		}
		// Here the flag only moves from false to true; setting it back to false goes through
		// setArticleAndOverlaysXmlParsed.
		if (desc.isParsed && !_isArticleAndOverlaysXmlParsed) {
			changes.add(new PropertyChange<Article>(this, "isArticleAndOverlaysXmlParsed", false, true, caller));
			_isArticleAndOverlaysXmlParsed = true;
		}
		return changes;
	}

	/**
	 * Folio-format articles are described by a Folio.xml instead of an article xml.
	 */
	public boolean isLegacyFolioFormat() {
		_readLock.lock();
		try {
			return _isLegacyFolioFormat;
		} finally {
			_readLock.unlock();
		}
	}

	public String getProductIdsHref() {
		_readLock.lock();
		try {
			return _productIdsHref;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isFitToScreen() {
		_readLock.lock();
		try {
			return _isFitToScreen;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isSmoothScrolling() {
		_readLock.lock();
		try {
			return _isSmoothScrolling;
		} finally {
			_readLock.unlock();
		}
	}

	public Dimension getTargetDimension() {
		_readLock.lock();
		try {
			return _targetDimension;
		} finally {
			_readLock.unlock();
		}
	}

	public List<Tile> getTiles() {
		_readLock.lock();
		try {
			return _tiles;
		} finally {
			_readLock.unlock();
		}
	}

	public List<Overlay> getOverlays() {
		_readLock.lock();
		try {
			return _overlays;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public boolean isParsed() {
		_readLock.lock();
		try {
			return _isArticleAndOverlaysXmlParsed;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * checkKey runs before anything changes. The change event is dispatched after the write lock
	 * is released, and only when the value actually flips.
	 */
	public void setArticleAndOverlaysXmlParsed(ModificationKey key, Object caller, boolean parsed) {
		checkKey(key);
		boolean oldValue;
		_writeLock.lock();
		try {
			oldValue = _isArticleAndOverlaysXmlParsed;
			_isArticleAndOverlaysXmlParsed = parsed;
		} finally {
			_writeLock.unlock();
		}
		if (oldValue != parsed) {
			dispatchChange("isArticleAndOverlaysXmlParsed", oldValue, parsed, caller);
		}
	}

	/**
	 * Fetches the article's product ids again (its "productIds" link).
	 */
	public Operation<OperationProgress> refreshProductIds() throws Operation.DoubleStartException {
		// The operation is started here and returned running, so callers must not start it again.
		Operation<OperationProgress> operation = _operationFactory.createRefreshProductIdsOperation(this);
		operation.start();
		return operation;
	}

	@Override
	public List<DynamicContentSharedResource> getSharedResources() {
		// The flag's monitor lets only the first caller query the database. getAndSet(true) sets
		// the flag before the query, so a failed query is not retried and the list keeps whatever
		// it held before.
		synchronized (_haveLoadedSharedResources) {
			if (!_haveLoadedSharedResources.getAndSet(true)) {
				try {
					// Loads every ArticleSharedResource row whose dynamicContent is this article,
					// under that table's own lock.
					synchronized (ArticleSharedResource.DATABASE_LOCK) {
						_sharedResources.addAll(ArticleSharedResource.getDao()
								.queryBuilder()
								.where()
								.eq("dynamicContent", this)
								.query());
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ArticleSharedResource from Database");
				}
			}
		}
		_readLock.lock();
		try {
			// Returns the live list, not a copy.
			return _sharedResources;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException {
		return Article.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
