/*
 * Stores banners in their own table and keeps one column of their own, the tap action, in step
 * with descriptors parsed from delivery-service JSON. The descriptor constructor copies the tap
 * action, and updateProperties lets the superclass diff the shared fields first, then adds a
 * change for the tap action and applies it. Reads go through the inherited read lock, while
 * getInternalDao and getDatabaseLock give the base class this class's DAO and lock.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.model.vo.BannerDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * A static banner: an image card (its thumbnail) with an optional tap target. Banners are not
 * viewable on their own.
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {
	@Inject static PersistenceManager _persistenceManager;
	static Dao<Banner, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Created on the first call and reused after that; the static persistence manager must already
	 * be injected by then.
	 */
	public static Dao<Banner, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Banner.class, "Banner");
		}
		return _dao;
	}

	@Inject EntityDeliveryServiceParser _entityParser;

	@DatabaseField(columnName = "tapAction")
	private String _tapAction;

	/**
	 * Left empty for ORMLite, which builds objects from rows through a no-argument constructor and
	 * then fills the annotated fields.
	 */
	Banner() {
	}

	public Banner(BannerDescriptor descriptor) {
		super(descriptor);
		_tapAction = descriptor.tapAction;
	}

	@Override
	public String getType() {
		return "Banner";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseBanner(json);
	}

	@Override
	protected List<PropertyChange<Banner>> updateProperties(EntityDescriptor descriptor, Object caller) {
		List<PropertyChange<Banner>> changes = super.updateProperties(descriptor, caller);
		if (descriptor instanceof BannerDescriptor) {
			String tapAction = ((BannerDescriptor) descriptor).tapAction;
			// A null tap action in the descriptor leaves the stored value as it is, and an equal
			// one records no change. For example, "a" then "b" adds one change from "a" to "b".
			if (tapAction != null && !tapAction.equals(_tapAction)) {
				changes.add(new PropertyChange<Banner>(this, "tapAction", _tapAction, tapAction, caller));
				_tapAction = tapAction;
			}
		}
		return changes;
	}

	/**
	 * The url opened when the banner is tapped, or null.
	 */
	public String getTapAction() {
		_readLock.lock();
		try {
			return _tapAction;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	protected Dao<Banner, String> getInternalDao() throws SQLException {
		return Banner.getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
