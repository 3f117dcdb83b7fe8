/*
 * Holds a browse-page layout entity: a title, a map of design values and its card templates,
 * linked through LayoutCardTemplate join rows. Card template descriptors from the constructor or a
 * refresh stay pending until persist, which writes the layout row first, then each template and
 * its join. getCardTemplates reads the joins back once and caches them. updateProperties records a
 * PropertyChange for each value that differs, and invalidate tells listeners that views must be
 * laid out again.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.LayoutCardTemplate;
import com.cyviren.travelbrochures.model.vo.CardTemplateDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.LayoutDescriptor;
import com.cyviren.travelbrochures.model.vo.LinkDescriptor;
import com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The browse-page layout of a collection: its design values and the card templates its cards
 * use (joined through LayoutCardTemplate).
 */
@DatabaseTable
public class Layout extends Entity<Layout> {
	/**
	 * Filled by injection; getDao builds the DAO on first use through this manager.
	 */
	@Inject static PersistenceManager _persistenceManager;
	static Dao<Layout, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<Layout, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Layout.class, "Layout");
		}
		return _dao;
	}

	@Inject EntityDeliveryServiceParser _entityParser;
	@Inject EntityFactory _entityFactory;

	@DatabaseField(columnName = "title")
	private String _title;
	@DatabaseField(columnName = "properties", dataType = DataType.SERIALIZABLE)
	private HashMap<String, Object> _properties;

	/**
	 * Descriptors not yet written to the database; persist takes them and clears the field.
	 */
	private List<CardTemplateDescriptor> _pendingCardTemplates = null;
	/**
	 * Join rows cached by getCardTemplates; null means they are queried again on the next call.
	 */
	private List<LayoutCardTemplate> _cardTemplates = null;

	Layout() {
	}

	public Layout(LayoutDescriptor descriptor) {
		super(descriptor);
		_title = descriptor.title;
		// Copies the map so later changes to the descriptor's map do not reach the layout.
		_properties = descriptor.properties == null ? null : new HashMap<String, Object>(descriptor.properties);
		_pendingCardTemplates = getCardTemplateDescriptors(descriptor);
	}

	@SuppressWarnings("unchecked")
	private static List<CardTemplateDescriptor> getCardTemplateDescriptors(EntityDescriptor descriptor) {
		// Follows links["cardTemplates"].otherData["cardTemplates"]. A null at any step means the
		// descriptor names no card templates, and callers then keep the current ones.
		if (descriptor.links == null) {
			return null;
		}
		LinkDescriptor link = descriptor.links.get("cardTemplates");
		if (link == null || link.otherData == null) {
			return null;
		}
		return (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
	}

	@Override
	public String getType() {
		return "Layout";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseLayout(json);
	}

	@Override
	protected EntityRefreshOperation createRefreshOperation() {
		return _operationFactory.createLayoutRefreshOperation(this);
	}

	@Override
	protected List<PropertyChange<Layout>> updateProperties(EntityDescriptor descriptor, Object caller) {
		List<PropertyChange<Layout>> changes = super.updateProperties(descriptor, caller);
		// Other descriptor types get only the base entity's changes.
		if (!(descriptor instanceof LayoutDescriptor)) {
			return changes;
		}
		LayoutDescriptor desc = (LayoutDescriptor) descriptor;
		// A null title or property map in the descriptor keeps the current value rather than
		// clearing it.
		if (desc.title != null && !desc.title.equals(_title)) {
			changes.add(new PropertyChange<Layout>(this, "title", _title, desc.title, caller));
			_title = desc.title;
		}
		if (desc.properties != null && !desc.properties.equals(_properties)) {
			changes.add(new PropertyChange<Layout>(this, "properties", _properties, desc.properties, caller));
			_properties = new HashMap<String, Object>(desc.properties);
		}
		List<CardTemplateDescriptor> cardTemplates = getCardTemplateDescriptors(descriptor);
		if (cardTemplates != null) {
			// New templates replace the pending ones and drop the cached joins, so the next
			// getCardTemplates call queries again; the change carries null as its old value.
			_pendingCardTemplates = cardTemplates;
			_cardTemplates = null;
			changes.add(new PropertyChange<Layout>(this, "cardTemplates", null, cardTemplates, caller));
		}
		return changes;
	}

	@Override
	public void persist() throws SQLException {
		super.persist();
		// The joins need the layout row first.
		List<CardTemplateDescriptor> pending;
		// Taken and cleared under the monitor, so each pending list is written once even if
		// persist runs twice.
		synchronized (this) {
			pending = _pendingCardTemplates;
			_pendingCardTemplates = null;
		}
		if (pending != null) {
			for (CardTemplateDescriptor descriptor : pending) {
				CardTemplate cardTemplate = _entityFactory.getOrCreateCardTemplate(descriptor);
				// The template row is written before the join row that refers to it.
				cardTemplate.persist();
				LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, cardTemplate);
				join.persist();
			}
		}
	}

	public String getTitle() {
		_readLock.lock();
		try {
			return _title;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The layout's design values as plain JSON values (Map, List, String, Number, Boolean).
	 */
	public Map<String, Object> getProperties() {
		_readLock.lock();
		try {
			// Returns a copy, or an empty map when no values were given, so callers can change it
			// without touching the layout.
			return _properties == null ? new HashMap<String, Object>() : new HashMap<String, Object>(_properties);
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The card templates of this layout, loaded from the joins once.
	 */
	public synchronized List<CardTemplate> getCardTemplates() {
		// On a failed query the cache stays null and an empty list is returned, so the next call
		// tries again.
		if (_cardTemplates == null) {
			try {
				synchronized (LayoutCardTemplate.DATABASE_LOCK) {
					_cardTemplates = LayoutCardTemplate.getDao().queryForEq("layoutId", this);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the card templates of %s", this);
				return new ArrayList<CardTemplate>();
			}
		}
		List<CardTemplate> cardTemplates = new ArrayList<CardTemplate>();
		for (LayoutCardTemplate join : _cardTemplates) {
			// Joins whose template is null are left out of the result.
			if (join.getCardTemplate() != null) {
				cardTemplates.add(join.getCardTemplate());
			}
		}
		return cardTemplates;
	}

	/**
	 * Called when the size of one of the card templates changed: views built from this layout
	 * must be laid out again.
	 */
	public void invalidate() {
		DpsLog.d(DpsLogCategory.MODEL, "Invalidating %s", this);
		// Without a changed signal there is no listener to tell, so nothing is dispatched.
		if (_changedSignal != null) {
			_changedSignal.dispatch(PropertyChange.createList(this, "invalidated", false, true, this));
		}
	}

	@Override
	protected Dao<Layout, String> getInternalDao() throws SQLException {
		return Layout.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
