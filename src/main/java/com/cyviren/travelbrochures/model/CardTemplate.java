/*
 * Stores card templates (a width and height in layout cells plus a style map kept as one
 * serialized column) and merges in updates from descriptors parsed from JSON. The descriptor
 * constructor maps a missing width or height to 0 and copies the style map. updateProperties
 * appends its changes after the superclass's, one for each field that the descriptor sets and that
 * differs from the stored value. Getters read under the inherited read lock, and getStyle hands
 * out a copy so callers cannot alter the stored map.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.model.vo.CardTemplateDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The design of a card on a browse page: its size in layout cells and its style values.
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<CardTemplate, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Built on the first call and cached in the static field; the injected persistence manager
	 * must be set before then.
	 */
	public static Dao<CardTemplate, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
		}
		return _dao;
	}

	/**
	 * Where a card's metadata group (its text fields) sits relative to its image.
	 */
	public enum GroupAlignment {
		TOP, BOTTOM, LEFT, RIGHT
	}

	public enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	/**
	 * The arrangement of a card: image only, text only, or both.
	 */
	public enum CardBlueprint {
		IMAGE_ONLY, TEXT_ONLY, IMAGE_AND_TEXT
	}

	@Inject EntityDeliveryServiceParser _entityParser;

	@DatabaseField(columnName = "width")
	private int _width;
	@DatabaseField(columnName = "height")
	private int _height;
	/**
	 * The field's declared type is the concrete HashMap, which is Serializable, as
	 * DataType.SERIALIZABLE needs; the whole map is written as one value.
	 */
	@DatabaseField(columnName = "style", dataType = DataType.SERIALIZABLE)
	private HashMap<String, Object> _style;

	CardTemplate() {
	}

	public CardTemplate(CardTemplateDescriptor descriptor) {
		super(descriptor);
		// A size the descriptor leaves out becomes 0 cells rather than null.
		_width = descriptor.width == null ? 0 : descriptor.width;
		_height = descriptor.height == null ? 0 : descriptor.height;
		_style = descriptor.style == null ? null : new HashMap<String, Object>(descriptor.style);
	}

	@Override
	public String getType() {
		return "CardTemplate";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseCardTemplate(json);
	}

	@Override
	protected List<PropertyChange<CardTemplate>> updateProperties(EntityDescriptor descriptor, Object caller) {
		List<PropertyChange<CardTemplate>> changes = super.updateProperties(descriptor, caller);
		if (!(descriptor instanceof CardTemplateDescriptor)) {
			return changes;
		}
		CardTemplateDescriptor desc = (CardTemplateDescriptor) descriptor;
		// desc.width is an Integer and _width an int, so != unboxes and compares values. With 2
		// stored and 3 sent, a change from 2 to 3 is recorded and applied; a null width is
		// skipped.
		if (desc.width != null && desc.width != _width) {
			changes.add(new PropertyChange<CardTemplate>(this, "width", _width, desc.width, caller));
			_width = desc.width;
		}
		if (desc.height != null && desc.height != _height) {
			changes.add(new PropertyChange<CardTemplate>(this, "height", _height, desc.height, caller));
			_height = desc.height;
		}
		// Maps are compared by equals, so a style with the same entries records nothing. The
		// stored map is a fresh copy, so later edits to the descriptor's map do not reach the
		// template.
		if (desc.style != null && !desc.style.equals(_style)) {
			changes.add(new PropertyChange<CardTemplate>(this, "style", _style, desc.style, caller));
			_style = new HashMap<String, Object>(desc.style);
		}
		return changes;
	}

	/**
	 * Width in layout cells.
	 */
	public int getWidth() {
		_readLock.lock();
		try {
			return _width;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Height in layout cells.
	 */
	public int getHeight() {
		_readLock.lock();
		try {
			return _height;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The template's design values as plain JSON values (Map, List, String, Number, Boolean).
	 */
	public Map<String, Object> getStyle() {
		_readLock.lock();
		try {
			// A missing style reads as an empty map. The copy is shallow, so nested maps and lists
			// inside it are still shared with the stored style.
			return _style == null ? new HashMap<String, Object>() : new HashMap<String, Object>(_style);
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	protected Dao<CardTemplate, String> getInternalDao() throws SQLException {
		return CardTemplate.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
