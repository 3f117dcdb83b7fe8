/*
 * Each method runs one ORM query, or a few, while holding the static DATABASE_LOCK of the table it
 * reads. Collections are narrowed to FilteredCollection in memory. A SQLException is logged and
 * turned into null or an empty or partial list, so callers never see it. Lookups of "other
 * versions" match rows with the same entityId and a different id.
 */
package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Queries across the model tables. Values are always passed as query arguments.
 */
@Singleton
public class DatabaseUtils {

	@Inject
	public DatabaseUtils() {
	}

	/**
	 * Null both when no row has this id and when the query fails, and callers cannot tell these
	 * apart.
	 */
	public Collection getCollection(String id) {
		try {
			synchronized (Collection.DATABASE_LOCK) {
				return Collection.getDao().queryForId(id);
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection %s", id);
			return null;
		}
	}

	/**
	 * Also null when the row exists but is a plain Collection.
	 */
	public FilteredCollection getFilteredCollection(String id) {
		Collection collection = getCollection(id);
		return collection instanceof FilteredCollection ? (FilteredCollection) collection : null;
	}

	/**
	 * Keeps the input order and drops rows of other Collection subclasses. It returns a new list,
	 * so callers may modify it.
	 */
	private static List<FilteredCollection> filtered(List<Collection> collections) {
		List<FilteredCollection> filteredCollections = new ArrayList<FilteredCollection>();
		for (Collection collection : collections) {
			if (collection instanceof FilteredCollection) {
				filteredCollections.add((FilteredCollection) collection);
			}
		}
		return filteredCollections;
	}

	/**
	 * The collections whose pin state is other than the given one, ordered by the column.
	 */
	public List<FilteredCollection> getCollectionsWithoutPinState(FilteredCollection.PinState state, String orderColumn, boolean ascending) {
		try {
			List<Collection> collections;
			synchronized (Collection.DATABASE_LOCK) {
				// Loads every collection and filters afterwards, because the pin state is tested
				// with isPinStateSet rather than in SQL. The lock covers only the query.
				collections = Collection.getDao().queryBuilder().orderBy(orderColumn, ascending).query();
			}
			List<FilteredCollection> result = new ArrayList<FilteredCollection>();
			for (FilteredCollection collection : filtered(collections)) {
				// A collection is kept only when isPinStateSet(state) is false for it.
				if (!collection.isPinStateSet(state)) {
					result.add(collection);
				}
			}
			return result;
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query collections by pin state");
			return new ArrayList<FilteredCollection>();
		}
	}

	/**
	 * The other stored versions of a collection (modifiable list).
	 */
	public List<FilteredCollection> getOtherVersionFilteredCollections(String entityId, String excludeId) {
		try {
			List<Collection> collections;
			synchronized (Collection.DATABASE_LOCK) {
				// Versions of one entity share entityId but each has its own id, so excluding
				// excludeId leaves only the other versions.
				collections = Collection.getDao().queryBuilder().where().eq("entityId", entityId).and().ne("id", excludeId).query();
			}
			return filtered(collections);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of %s", entityId);
			return new ArrayList<FilteredCollection>();
		}
	}

	/**
	 * The elements (in any collection) that show the given collection.
	 */
	public List<CollectionElement> getCollectionElementsWithContentElement(FilteredCollection collection) {
		try {
			synchronized (CollectionElement.DATABASE_LOCK) {
				// Matches on the collection's entityId, not its id, so elements referring to any
				// version of it are found.
				return CollectionElement.getDao().queryBuilder().where()
						.eq("contentElementId", collection.getEntityId())
						.and().eq("contentElementType", EntityType.FILTERED_COLLECTION)
						.query();
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the elements of %s", collection);
			return new ArrayList<CollectionElement>();
		}
	}

	/**
	 * The other stored versions of an article or dynamic banner.
	 */
	public List<DynamicContent> getOtherVersionDynamicContent(DynamicContent dynamicContent) {
		// Created before the try, so an input that is neither an Article nor a DynamicBanner, or a
		// failed query, gives an empty list.
		List<DynamicContent> result = new ArrayList<DynamicContent>();
		try {
			if (dynamicContent instanceof Article) {
				synchronized (Article.DATABASE_LOCK) {
					result.addAll(Article.getDao().queryBuilder().where()
							.eq("entityId", dynamicContent.getEntityId()).and().ne("id", dynamicContent.getId()).query());
				}
			} else if (dynamicContent instanceof DynamicBanner) {
				synchronized (DynamicBanner.DATABASE_LOCK) {
					result.addAll(DynamicBanner.getDao().queryBuilder().where()
							.eq("entityId", dynamicContent.getEntityId()).and().ne("id", dynamicContent.getId()).query());
				}
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of %s", dynamicContent);
		}
		return result;
	}

	public List<SharedResource> getOtherVersionSharedResources(SharedResource sharedResource) {
		try {
			synchronized (SharedResource.DATABASE_LOCK) {
				return SharedResource.getDao().queryBuilder().where()
						.eq("entityId", sharedResource.getEntityId()).and().ne("id", sharedResource.getId()).query();
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of %s", sharedResource);
			return new ArrayList<SharedResource>();
		}
	}

	/**
	 * References of the collections filtered by a content visibility (restricted content).
	 */
	@SuppressWarnings("rawtypes")
	public List<UnversionedReference> getAllUnversionedReferenceCollectionWithHash() {
		List<UnversionedReference> references = new ArrayList<UnversionedReference>();
		try {
			List<Collection> collections;
			synchronized (Collection.DATABASE_LOCK) {
				// Only collections with a visibilityHash, meaning those with restricted content.
				collections = Collection.getDao().queryBuilder().where().isNotNull("visibilityHash").query();
			}
			List<String> entityIds = new ArrayList<String>();
			for (Collection collection : collections) {
				// Several versions can share an entityId, so each entityId is looked up once. For
				// example, versions with entityIds X, X and Y give two lookups.
				if (!entityIds.contains(collection.getEntityId())) {
					entityIds.add(collection.getEntityId());
				}
			}
			// Taken only after the Collection lock is released, so the two locks are never held
			// together.
			synchronized (UnversionedReference.DATABASE_LOCK) {
				for (String entityId : entityIds) {
					UnversionedReference reference = UnversionedReference.getDao().queryForId(entityId);
					// An entityId with no reference row is skipped.
					if (reference != null) {
						references.add(reference);
					}
				}
			}
		} catch (SQLException e) {
			// A failure partway through the loop returns the references already found, not an
			// empty list.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query the restricted collections");
		}
		return references;
	}
}
