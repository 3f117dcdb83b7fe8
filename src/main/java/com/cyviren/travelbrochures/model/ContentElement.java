/*
 * Holds the descriptive, persisted columns shared by content elements and keeps them in step with
 * descriptors from the delivery service. The descriptor constructor copies every field and
 * defaults access to FREE. updateProperties runs while the superclass updates and overwrites only
 * the fields the descriptor supplies with a different value, recording a PropertyChange with the
 * old and new value for each. queryById maps a type name to the matching DAO and queries it under
 * that type's database lock. Getters read under the entity's read lock, and the list getters
 * return copies.
 */
package com.cyviren.travelbrochures.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.vo.ContentElementDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.PropertyChange;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * An entity that can be an element of a collection: a collection, an article, a banner or a
 * dynamic banner. Holds the descriptive values the delivery service gives for all of them.
 */
public abstract class ContentElement<T extends ContentElement<T>> extends Entity<T> {

	/**
	 * Listed for static injection in ApplicationModule; the subclasses' DAOs use their own.
	 */
	@Inject static PersistenceManager _persistenceManager;

	@DatabaseField(columnName = "title")
	private String _title;
	@DatabaseField(columnName = "shortTitle")
	private String _shortTitle;
	@DatabaseField(columnName = "abstract")
	private String _abstract;
	@DatabaseField(columnName = "shortAbstract")
	private String _shortAbstract;
	@DatabaseField(columnName = "department")
	private String _department;
	@DatabaseField(columnName = "category")
	private String _category;
	@DatabaseField(columnName = "importance")
	private String _importance;
	/**
	 * Stored as one serialized value. The field is declared as ArrayList rather than List because
	 * the SERIALIZABLE data type needs a Serializable type.
	 */
	@DatabaseField(columnName = "keywords", dataType = DataType.SERIALIZABLE)
	private ArrayList<String> _keywords;
	/**
	 * Protected, so subclasses such as DynamicContent can read it directly under their own
	 * locking.
	 */
	@DatabaseField(columnName = "accessState")
	protected AccessState _accessState;
	/**
	 * Read through getProductIds; DynamicContent passes these ids to the entitlement service.
	 */
	@DatabaseField(columnName = "productIds", dataType = DataType.SERIALIZABLE)
	private ArrayList<String> _productIds;
	@DatabaseField(columnName = "isAd")
	private boolean _isAd;
	@DatabaseField(columnName = "adType")
	private String _adType;
	@DatabaseField(columnName = "adCategory")
	private String _adCategory;
	@DatabaseField(columnName = "advertiser")
	private String _advertiser;
	/**
	 * Like isAd, this is a primitive, so a missing value in the descriptor becomes false rather
	 * than null.
	 */
	@DatabaseField(columnName = "hideFromBrowsePage")
	private boolean _hideFromBrowsePage;
	@DatabaseField(columnName = "socialShareUrl")
	private String _socialShareUrl;
	@DatabaseField(columnName = "author")
	private String _author;
	@DatabaseField(columnName = "authorUrl")
	private String _authorUrl;
	@DatabaseField(columnName = "url")
	private String _url;
	@DatabaseField(columnName = "thumbnailHref")
	private String _thumbnailHref;

	/**
	 * Content handed to the viewer directly (not through a collection of the delivery service);
	 * it is never looked up in the database.
	 */
	private boolean _isSideloaded = false;

	/**
	 * Used for rows read from the database; the columns are filled by ORMLite after construction.
	 */
	protected ContentElement() {
		super();
	}

	protected ContentElement(EntityDescriptor descriptor) {
		super(descriptor);
		// The default is kept when the descriptor is not a ContentElementDescriptor or gives no
		// access state.
		_accessState = AccessState.FREE;
		if (descriptor instanceof ContentElementDescriptor) {
			ContentElementDescriptor desc = (ContentElementDescriptor) descriptor;
			_title = desc.title;
			_shortTitle = desc.shortTitle;
			_abstract = desc.abstractText;
			_shortAbstract = desc.shortAbstract;
			_department = desc.department;
			_category = desc.category;
			_importance = desc.importance;
			// The descriptor's list is copied, so later changes to it do not reach this entity.
			_keywords = desc.keywords == null ? null : new ArrayList<String>(desc.keywords);
			if (desc.accessState != null) {
				_accessState = desc.accessState;
			}
			_productIds = desc.productIds == null ? null : new ArrayList<String>(desc.productIds);
			// A null Boolean counts as false. For example, isAd null gives false, while isAd TRUE
			// gives true.
			_isAd = desc.isAd != null && desc.isAd;
			_adType = desc.adType;
			_adCategory = desc.adCategory;
			_advertiser = desc.advertiser;
			_hideFromBrowsePage = desc.hideFromBrowsePage != null && desc.hideFromBrowsePage;
			_socialShareUrl = desc.socialShareUrl;
			_author = desc.author;
			_authorUrl = desc.authorUrl;
			_url = desc.url;
		}
		// Read for any descriptor type; it is null when the descriptor has no "thumbnail" link.
		_thumbnailHref = getLinkHref(descriptor, "thumbnail");
	}

	/**
	 * Finds a content element by its id and its class-style type name (EntityType.toString()).
	 */
	public static ContentElement<?> queryById(String id, String typeName) throws SQLException {
		// The match is exact and case-sensitive. A null or unknown name leaves type null and leads
		// to the SQLException below.
		EntityType type = null;
		for (EntityType entityType : EntityType.values()) {
			if (entityType.toString().equals(typeName)) {
				type = entityType;
			}
		}
		if (type == null) {
			throw new SQLException("Unknown content element type " + typeName);
		}
		// Each lookup holds the same type-specific lock that persist() takes for that type, so a
		// read never overlaps a write of the same table. queryForId gives null when no row has the
		// id.
		switch (type) {
			case ARTICLE:
				synchronized (Article.DATABASE_LOCK) {
					return Article.getDao().queryForId(id);
				}
			case BANNER:
				synchronized (Banner.DATABASE_LOCK) {
					return Banner.getDao().queryForId(id);
				}
			case DYNAMIC_BANNER:
				synchronized (DynamicBanner.DATABASE_LOCK) {
					return DynamicBanner.getDao().queryForId(id);
				}
			// Both collection-like types are stored in the Collection table.
			case VIEW:
			case FILTERED_COLLECTION:
				synchronized (Collection.DATABASE_LOCK) {
					return Collection.getDao().queryForId(id);
				}
			// Any other EntityType exists but is not a content element.
			default:
				throw new SQLException(typeName + " is not a content element type");
		}
	}

	@Override
	protected List<PropertyChange<T>> updateProperties(EntityDescriptor descriptor, Object caller) {
		// The superclass' changes come first, and this class appends to that mutable list.
		List<PropertyChange<T>> changes = super.updateProperties(descriptor, caller);
		// Other descriptor types add nothing here, and the thumbnail check below is skipped as
		// well.
		if (!(descriptor instanceof ContentElementDescriptor)) {
			return changes;
		}
		ContentElementDescriptor desc = (ContentElementDescriptor) descriptor;
		@SuppressWarnings("unchecked")
		T self = (T) this;
		// A null value in the descriptor means "not given", so an update never clears a field. For
		// example, a stored title "A" with desc.title null stays "A" and records no change.
		if (desc.title != null && !desc.title.equals(_title)) {
			changes.add(new PropertyChange<T>(self, "title", _title, desc.title, caller));
			_title = desc.title;
		}
		if (desc.shortTitle != null && !desc.shortTitle.equals(_shortTitle)) {
			changes.add(new PropertyChange<T>(self, "shortTitle", _shortTitle, desc.shortTitle, caller));
			_shortTitle = desc.shortTitle;
		}
		if (desc.abstractText != null && !desc.abstractText.equals(_abstract)) {
			changes.add(new PropertyChange<T>(self, "abstract", _abstract, desc.abstractText, caller));
			_abstract = desc.abstractText;
		}
		if (desc.shortAbstract != null && !desc.shortAbstract.equals(_shortAbstract)) {
			changes.add(new PropertyChange<T>(self, "shortAbstract", _shortAbstract, desc.shortAbstract, caller));
			_shortAbstract = desc.shortAbstract;
		}
		if (desc.department != null && !desc.department.equals(_department)) {
			changes.add(new PropertyChange<T>(self, "department", _department, desc.department, caller));
			_department = desc.department;
		}
		if (desc.category != null && !desc.category.equals(_category)) {
			changes.add(new PropertyChange<T>(self, "category", _category, desc.category, caller));
			_category = desc.category;
		}
		if (desc.importance != null && !desc.importance.equals(_importance)) {
			changes.add(new PropertyChange<T>(self, "importance", _importance, desc.importance, caller));
			_importance = desc.importance;
		}
		// Lists are compared by equals, so the same ids in another order count as a change. A copy
		// is stored, while the change reports the descriptor's own list as the new value.
		if (desc.keywords != null && !desc.keywords.equals(_keywords)) {
			changes.add(new PropertyChange<T>(self, "keywords", _keywords, desc.keywords, caller));
			_keywords = new ArrayList<String>(desc.keywords);
		}
		// Enum values are compared by identity.
		if (desc.accessState != null && desc.accessState != _accessState) {
			changes.add(new PropertyChange<T>(self, "accessState", _accessState, desc.accessState, caller));
			_accessState = desc.accessState;
		}
		if (desc.productIds != null && !desc.productIds.equals(_productIds)) {
			changes.add(new PropertyChange<T>(self, "productIds", _productIds, desc.productIds, caller));
			_productIds = new ArrayList<String>(desc.productIds);
		}
		// The Boolean is unboxed for the comparison only after the null check has passed.
		if (desc.isAd != null && desc.isAd != _isAd) {
			changes.add(new PropertyChange<T>(self, "isAd", _isAd, desc.isAd, caller));
			_isAd = desc.isAd;
		}
		if (desc.adType != null && !desc.adType.equals(_adType)) {
			changes.add(new PropertyChange<T>(self, "adType", _adType, desc.adType, caller));
			_adType = desc.adType;
		}
		if (desc.adCategory != null && !desc.adCategory.equals(_adCategory)) {
			changes.add(new PropertyChange<T>(self, "adCategory", _adCategory, desc.adCategory, caller));
			_adCategory = desc.adCategory;
		}
		if (desc.advertiser != null && !desc.advertiser.equals(_advertiser)) {
			changes.add(new PropertyChange<T>(self, "advertiser", _advertiser, desc.advertiser, caller));
			_advertiser = desc.advertiser;
		}
		if (desc.hideFromBrowsePage != null && desc.hideFromBrowsePage != _hideFromBrowsePage) {
			changes.add(new PropertyChange<T>(self, "hideFromBrowsePage", _hideFromBrowsePage, desc.hideFromBrowsePage, caller));
			_hideFromBrowsePage = desc.hideFromBrowsePage;
		}
		if (desc.socialShareUrl != null && !desc.socialShareUrl.equals(_socialShareUrl)) {
			changes.add(new PropertyChange<T>(self, "socialShareUrl", _socialShareUrl, desc.socialShareUrl, caller));
			_socialShareUrl = desc.socialShareUrl;
		}
		if (desc.author != null && !desc.author.equals(_author)) {
			changes.add(new PropertyChange<T>(self, "author", _author, desc.author, caller));
			_author = desc.author;
		}
		if (desc.authorUrl != null && !desc.authorUrl.equals(_authorUrl)) {
			changes.add(new PropertyChange<T>(self, "authorUrl", _authorUrl, desc.authorUrl, caller));
			_authorUrl = desc.authorUrl;
		}
		if (desc.url != null && !desc.url.equals(_url)) {
			changes.add(new PropertyChange<T>(self, "url", _url, desc.url, caller));
			_url = desc.url;
		}
		// Unlike the constructor, a descriptor without a thumbnail link keeps the current href
		// instead of setting it to null.
		String thumbnailHref = getLinkHref(descriptor, "thumbnail");
		if (thumbnailHref != null && !thumbnailHref.equals(_thumbnailHref)) {
			changes.add(new PropertyChange<T>(self, "thumbnailHref", _thumbnailHref, thumbnailHref, caller));
			_thumbnailHref = thumbnailHref;
		}
		return changes;
	}

	/**
	 * Asks the entitlement service again which of this element's product ids the user owns.
	 */
	public Operation<OperationProgress> refreshEntitlements() throws Operation.DoubleStartException {
		// Created and started at once. A DoubleStartException from start() reaches the caller.
		Operation<OperationProgress> operation = _operationFactory.createRefreshEntitlementsOperation(this);
		operation.start();
		return operation;
	}

	/**
	 * The entity name identifies the element in navto links and scroll positions.
	 */
	public String getName() {
		// This method takes no lock itself; getEntityName takes the read lock.
		return getEntityName();
	}

	public boolean isSideloaded() {
		return _isSideloaded;
	}

	/**
	 * The read lock keeps readers from seeing a field halfway through updateWith, which writes
	 * under the write lock.
	 */
	public String getTitle() {
		_readLock.lock();
		try {
			return _title;
		} finally {
			_readLock.unlock();
		}
	}

	public String getShortTitle() {
		_readLock.lock();
		try {
			return _shortTitle;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAbstract() {
		_readLock.lock();
		try {
			return _abstract;
		} finally {
			_readLock.unlock();
		}
	}

	public String getShortAbstract() {
		_readLock.lock();
		try {
			return _shortAbstract;
		} finally {
			_readLock.unlock();
		}
	}

	public String getDepartment() {
		_readLock.lock();
		try {
			return _department;
		} finally {
			_readLock.unlock();
		}
	}

	public String getCategory() {
		_readLock.lock();
		try {
			return _category;
		} finally {
			_readLock.unlock();
		}
	}

	public String getImportance() {
		_readLock.lock();
		try {
			return _importance;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * An empty list is returned instead of null, and each call returns a new copy, so callers
	 * cannot change the stored keywords.
	 */
	public List<String> getKeywords() {
		_readLock.lock();
		try {
			return _keywords == null ? new ArrayList<String>() : new ArrayList<String>(_keywords);
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * This can be null for a row whose column is empty; the descriptor constructor always sets a
	 * value.
	 */
	public AccessState getAccessState() {
		_readLock.lock();
		try {
			return _accessState;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Same copy and empty-list rule as getKeywords.
	 */
	public List<String> getProductIds() {
		_readLock.lock();
		try {
			return _productIds == null ? new ArrayList<String>() : new ArrayList<String>(_productIds);
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isAd() {
		_readLock.lock();
		try {
			return _isAd;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAdType() {
		_readLock.lock();
		try {
			return _adType;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAdCategory() {
		_readLock.lock();
		try {
			return _adCategory;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAdvertiser() {
		_readLock.lock();
		try {
			return _advertiser;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isHiddenFromBrowsePage() {
		_readLock.lock();
		try {
			return _hideFromBrowsePage;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSocialShareUrl() {
		_readLock.lock();
		try {
			return _socialShareUrl;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAuthor() {
		_readLock.lock();
		try {
			return _author;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAuthorUrl() {
		_readLock.lock();
		try {
			return _authorUrl;
		} finally {
			_readLock.unlock();
		}
	}

	public String getUrl() {
		_readLock.lock();
		try {
			return _url;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * This value comes from the descriptor's "thumbnail" link, not from a column of the descriptor
	 * itself.
	 */
	public String getThumbnailHref() {
		_readLock.lock();
		try {
			return _thumbnailHref;
		} finally {
			_readLock.unlock();
		}
	}
}
