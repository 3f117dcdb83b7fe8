/*
 * Stores a publication in the database through ORMLite and keeps its title, its search flag and
 * the id of its top-level collection. The constructor copies these from a descriptor, and
 * updateProperties applies a later descriptor, recording a PropertyChange for each field that
 * differs. getTopLevelContent then turns the stored id into the CollectionElement that holds that
 * collection, looking it up in the database or building and persisting it, and caches the result
 * until the id changes. The static DAO is created on first use from the injected
 * PersistenceManager, so that injection must happen before any database access.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.PublicationDescriptor;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * The publication shown by the app: the root entity. Its top-level content is the collection
 * the app opens on, reached through a CollectionElement that belongs to no collection.
 */
@DatabaseTable
public class Publication extends Entity<Publication> {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<Publication, String> _dao = null;
	/**
	 * Held around queries on this class's DAO, here and in EntityFactory.find; getDatabaseLock
	 * hands the same object to the base class.
	 */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * The DAO is created on the first call and reused after that; _persistenceManager must already
	 * be injected, or that first call fails.
	 */
	public static Dao<Publication, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Publication.class, "Publication");
		}
		return _dao;
	}

	/**
	 * Instance fields, filled by injection after construction; getTopLevelContent needs
	 * _entityFactory, and jsonToDescriptor needs _entityParser.
	 */
	@Inject EntityDeliveryServiceParser _entityParser;
	@Inject EntityFactory _entityFactory;

	@DatabaseField(columnName = "title")
	private String _title;
	@DatabaseField(columnName = "isSearchEnabled")
	private boolean _isSearchEnabled;
	@DatabaseField(columnName = "topLevelContentEntityId")
	private String _topLevelContentEntityId;

	/**
	 * The reference to the top collection as the document gave it; used to create that
	 * collection when the top-level element is first needed.
	 */
	private CollectionDescriptor _topLevelContentDescriptor = null;
	/**
	 * Cached in memory only and reset when the top-level id changes. The descriptor above has no
	 * database column either, so a publication loaded from the database has no descriptor and can
	 * only find an existing element, never create one.
	 */
	private CollectionElement _topLevelContent = null;

	/**
	 * ORMLite builds rows loaded from the database with this no-argument constructor.
	 */
	Publication() {
	}

	public Publication(PublicationDescriptor descriptor) {
		super(descriptor);
		_title = descriptor.title;
		// A missing flag (null Boolean) counts as false.
		_isSearchEnabled = descriptor.isSearchEnabled != null && descriptor.isSearchEnabled;
		_topLevelContentDescriptor = descriptor.topLevelContent;
		// No top-level content leaves both the id and the descriptor null, and getTopLevelContent
		// then returns null.
		_topLevelContentEntityId = descriptor.topLevelContent == null ? null : descriptor.topLevelContent.entityId;
	}

	@Override
	public String getType() {
		return "Publication";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parsePublication(json);
	}

	@Override
	protected List<PropertyChange<Publication>> updateProperties(EntityDescriptor descriptor, Object caller) {
		List<PropertyChange<Publication>> changes = super.updateProperties(descriptor, caller);
		// A descriptor of another class gets only the base class's updates.
		if (!(descriptor instanceof PublicationDescriptor)) {
			return changes;
		}
		PublicationDescriptor desc = (PublicationDescriptor) descriptor;
		// A null field means "not given", not "cleared": a descriptor with title null keeps the
		// current title and records no change.
		if (desc.title != null && !desc.title.equals(_title)) {
			changes.add(new PropertyChange<Publication>(this, "title", _title, desc.title, caller));
			_title = desc.title;
		}
		if (desc.isSearchEnabled != null && desc.isSearchEnabled != _isSearchEnabled) {
			changes.add(new PropertyChange<Publication>(this, "isSearchEnabled", _isSearchEnabled, desc.isSearchEnabled, caller));
			_isSearchEnabled = desc.isSearchEnabled;
		}
		// A descriptor that has topLevelContent must carry its entityId, because it is compared
		// directly.
		if (desc.topLevelContent != null && !desc.topLevelContent.entityId.equals(_topLevelContentEntityId)) {
			changes.add(new PropertyChange<Publication>(this, "topLevelContent", _topLevelContentEntityId, desc.topLevelContent.entityId, caller));
			_topLevelContentEntityId = desc.topLevelContent.entityId;
			_topLevelContentDescriptor = desc.topLevelContent;
			// Dropping the cached element makes the next getTopLevelContent query again with the
			// new id and descriptor.
			_topLevelContent = null;
		}
		return changes;
	}

	/**
	 * The publication's name (for a preflight project, its id).
	 */
	public String getName() {
		return getEntityName();
	}

	public String getTitle() {
		_readLock.lock();
		try {
			return _title;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isSearchEnabled() {
		_readLock.lock();
		try {
			return _isSearchEnabled;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The element holding the top collection. It is shared by every version of the publication
	 * (so its scroll position stays), found in the database or created and persisted.
	 */
	public synchronized CollectionElement getTopLevelContent() {
		// Returns the cached element, or null when no top-level id is known.
		if (_topLevelContent != null || _topLevelContentEntityId == null) {
			return _topLevelContent;
		}
		try {
			// Looks for the element that belongs to no collection (collectionId null) and points
			// at the top-level id as a FILTERED_COLLECTION. Only the first match is used.
			synchronized (CollectionElement.DATABASE_LOCK) {
				_topLevelContent = CollectionElement.getDao().queryBuilder().where()
						.isNull("collectionId")
						.and().eq("contentElementId", _topLevelContentEntityId)
						.and().eq("contentElementType", EntityType.FILTERED_COLLECTION)
						.queryForFirst();
			}
			// When no such element is stored, the collection is built from the descriptor.
			// getOrCreateEntity may return a version that is already known. The collection is
			// persisted before the element that refers to it.
			if (_topLevelContent == null) {
				FilteredCollection collection = null;
				if (_topLevelContentDescriptor != null) {
					collection = (FilteredCollection) _entityFactory.getOrCreateEntity(_topLevelContentDescriptor);
					collection.persist();
				}
				// With no descriptor, for example after a reload from the database, nothing is
				// cached, so the next call queries again.
				if (collection == null) {
					DpsLog.w(DpsLogCategory.MODEL, "No top level collection known for %s", this);
					return null;
				}
				// Arguments: no owning collection, chunk 0, index 0, no sort value, no card
				// template, and the persisted flag set.
				_topLevelContent = _entityFactory.createCollectionElement(null, collection, 0, 0, null, null, true);
				_topLevelContent.persist();
			}
		} catch (SQLException e) {
			// A database failure is only logged. The method then returns whatever _topLevelContent
			// holds at that point, which may be null or an element that was not persisted.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the top level content of %s", this);
		}
		return _topLevelContent;
	}

	@Override
	protected Dao<Publication, String> getInternalDao() throws SQLException {
		return Publication.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
