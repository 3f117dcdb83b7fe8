package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.persistence.PersistenceManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

/**
 * The content visibility a FilteredCollection was filtered with: which elements, by entity name,
 * the reader may see. Stored apart from the collection row, keyed by the collection's id.
 */
@DatabaseTable
public class FilteredCollectionData {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<FilteredCollectionData, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<FilteredCollectionData, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FilteredCollectionData.class);
		}
		return _dao;
	}

	@DatabaseField(id = true, columnName = "collectionId")
	private String _collectionId;
	@DatabaseField(columnName = "contentVisibilityMap", dataType = DataType.SERIALIZABLE)
	private HashMap<String, Boolean> _contentVisibilityMap;

	FilteredCollectionData() {
	}

	public FilteredCollectionData(String collectionId, Map<String, Boolean> contentVisibilityMap) {
		_collectionId = collectionId;
		_contentVisibilityMap = new HashMap<String, Boolean>(contentVisibilityMap);
	}

	public String getCollectionId() {
		return _collectionId;
	}

	public Map<String, Boolean> getContentVisibilityMap() {
		return _contentVisibilityMap;
	}

	/**
	 * Identifies the visibility: collections filtered alike have the same hash.
	 */
	public String getHash() {
		return Integer.toHexString(new TreeMap<String, Boolean>(_contentVisibilityMap).hashCode());
	}

	public void persist() throws SQLException {
		synchronized (DATABASE_LOCK) {
			getDao().createOrUpdate(this);
		}
	}
}
