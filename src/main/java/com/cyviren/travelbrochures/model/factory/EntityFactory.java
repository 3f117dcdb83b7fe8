/*
 * Turns descriptors into model objects. find reads the DAO that matches the descriptor's type,
 * under that class's DATABASE_LOCK, using the id from Entity.createId. getOrCreateEntity returns
 * the stored entity or constructs a new one from the descriptor. Every new object passes through
 * setUp, which injects it from the application graph and then calls postConstruct. createReference
 * parses an href into a shell descriptor, which getOrCreatePublicationReference feeds to
 * getOrCreateEntity. New entities and joins are returned unpersisted, but
 * getOrCreateUnversionedReference and getOrCreatePublicationReference persist what they create.
 */
package com.cyviren.travelbrochures.model.factory;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.FilteredCollectionData;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.joins.ArticleSharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.LayoutCardTemplate;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.model.vo.ArticleDescriptor;
import com.cyviren.travelbrochures.model.vo.BannerDescriptor;
import com.cyviren.travelbrochures.model.vo.CardTemplateDescriptor;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.DynamicBannerDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.LayoutDescriptor;
import com.cyviren.travelbrochures.model.vo.PublicationDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.model.vo.SharedResourceDescriptor;
import com.cyviren.travelbrochures.persistence.Persistent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.ObjectGraph;

/**
 * Builds model objects: an entity version already known (in memory or in the database) is
 * returned as it is, a new one is constructed, injected and post-constructed. New objects are not
 * persisted here.
 */
@Singleton
public class EntityFactory {

	@Inject ObjectGraph _applicationGraph;
	@Inject SettingsService _settingsService;

	@Inject
	public EntityFactory() {
	}

	/**
	 * Injection comes first, so that instance fields such as Publication._entityFactory are set
	 * before postConstruct runs.
	 */
	private <T extends Persistent> T setUp(T object) {
		_applicationGraph.inject(object);
		object.postConstruct();
		return object;
	}

	/**
	 * A shell descriptor for the entity an href "/publication/{publicationId}[/{type}/{name}][;version={v}]"
	 * names, or null. The type is taken from the href, else the given one. Ids follow
	 * EntityDeliveryServiceParser: "urn:{publicationId}:{type}:{name}".
	 */
	public static EntityDescriptor createReference(String href, EntityType expectedType) {
		// Example: "/publication/p1/article/a1;version=5?x=1" loses "?x=1", yields version "5",
		// and splits into ["", "publication", "p1", "article", "a1"].
		if (href == null) {
			return null;
		}
		String path = href;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String version = null;
		int parameters = path.indexOf(';');
		if (parameters >= 0) {
			// Every ";"-separated parameter is scanned, and the last "version=" wins. Other
			// parameters are ignored.
			for (String parameter : path.substring(parameters + 1).split(";")) {
				if (parameter.startsWith("version=")) {
					version = parameter.substring("version=".length());
				}
			}
			path = path.substring(0, parameters);
		}
		// split drops trailing empty strings, so "/publication/p1/" also gives three parts. An
		// href without a leading "/" fails the parts[0] check, and four or more than five parts
		// are rejected.
		String[] parts = path.split("/");
		if ((parts.length != 3 && parts.length != 5) || !parts[0].isEmpty() || !"publication".equals(parts[1])) {
			return null;
		}
		// Three parts name the publication itself, so entityName below equals publicationId. When
		// the type in the href does not parse, expectedType is used instead.
		EntityType type = parts.length == 3 ? EntityType.PUBLICATION : EntityType.parse(parts[3]);
		if (type == null) {
			type = expectedType;
		}
		if (type == null) {
			return null;
		}
		EntityDescriptor reference;
		// VIEW and FILTERED_COLLECTION share CollectionDescriptor. Types without their own case,
		// such as SHARED_RESOURCE, get a plain EntityDescriptor.
		switch (type) {
			case PUBLICATION: reference = new PublicationDescriptor(); break;
			case VIEW:
			case FILTERED_COLLECTION: reference = new CollectionDescriptor(); break;
			case LAYOUT: reference = new LayoutDescriptor(); break;
			case CARD_TEMPLATE: reference = new CardTemplateDescriptor(); break;
			case ARTICLE: reference = new ArticleDescriptor(); break;
			case BANNER: reference = new BannerDescriptor(); break;
			case DYNAMIC_BANNER: reference = new DynamicBannerDescriptor(); break;
			default: reference = new EntityDescriptor(); break;
		}
		reference.type = type;
		reference.selfHref = href;
		reference.publicationId = parts[2];
		reference.entityName = parts[parts.length - 1];
		reference.version = version;
		reference.links = new HashMap<>();
		String typeName = type.toEdsIdString();
		// The first letter of the type string is lowercased; if toEdsIdString gives "Article", the
		// id is "urn:p1:article:a1".
		typeName = Character.toLowerCase(typeName.charAt(0)) + typeName.substring(1);
		reference.entityId = "urn:" + reference.publicationId + ":" + typeName + ":" + reference.entityName;
		reference.isShell = true;
		return reference;
	}

	/**
	 * A database failure counts as "not known".
	 */
	public boolean hasEntity(EntityDescriptor descriptor) {
		try {
			return find(descriptor) != null;
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to look up %s", descriptor.entityId);
			return false;
		}
	}

	/**
	 * True when this version of the collection is known with the same content visibility.
	 */
	public boolean hasFilteredCollection(CollectionDescriptor descriptor) {
		try {
			Entity<?> entity = find(descriptor);
			// A search Collection, or nothing found, counts as not known.
			if (!(entity instanceof FilteredCollection)) {
				return false;
			}
			// The hash is built from the descriptor's visibility map the same way
			// FilteredCollectionData does it. No map gives null, which matches only a stored null
			// hash.
			String hash = descriptor.contentVisibilityResponse == null || descriptor.contentVisibilityResponse.contentVisibilityMap == null
					? null : new FilteredCollectionData(null,
							descriptor.contentVisibilityResponse.contentVisibilityMap).getHash();
			String existing = ((FilteredCollection) entity).getVisibilityHash();
			return hash == null ? existing == null : hash.equals(existing);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to look up %s", descriptor.entityId);
			return false;
		}
	}

	/**
	 * A null type throws IllegalArgumentException, which the callers do not catch. Types without a
	 * case return null.
	 */
	private static Entity<?> find(EntityDescriptor descriptor) throws SQLException {
		if (descriptor.type == null) {
			throw new IllegalArgumentException("Descriptor without a type: " + descriptor.entityId);
		}
		switch (descriptor.type) {
			case PUBLICATION:
				synchronized (Publication.DATABASE_LOCK) {
					return Publication.getDao().queryForId(Entity.createId("Publication", descriptor));
				}
			case VIEW:
			// Both collection types are stored in the Collection table under the "Collection" id
			// prefix.
			case FILTERED_COLLECTION:
				synchronized (Collection.DATABASE_LOCK) {
					return Collection.getDao().queryForId(Entity.createId("Collection", descriptor));
				}
			case LAYOUT:
				synchronized (Layout.DATABASE_LOCK) {
					return Layout.getDao().queryForId(Entity.createId("Layout", descriptor));
				}
			case CARD_TEMPLATE:
				synchronized (CardTemplate.DATABASE_LOCK) {
					return CardTemplate.getDao().queryForId(Entity.createId("CardTemplate", descriptor));
				}
			case ARTICLE:
				synchronized (Article.DATABASE_LOCK) {
					return Article.getDao().queryForId(Entity.createId("Article", descriptor));
				}
			case BANNER:
				synchronized (Banner.DATABASE_LOCK) {
					return Banner.getDao().queryForId(Entity.createId("Banner", descriptor));
				}
			case DYNAMIC_BANNER:
				synchronized (DynamicBanner.DATABASE_LOCK) {
					return DynamicBanner.getDao().queryForId(Entity.createId("DynamicBanner", descriptor));
				}
			case SHARED_RESOURCE:
				synchronized (SharedResource.DATABASE_LOCK) {
					return SharedResource.getDao().queryForId(Entity.createId("SharedResource", descriptor));
				}
			default:
				return null;
		}
	}

	/**
	 * The known entity for the descriptor's version, or a new one built from it. Search
	 * collections are always new.
	 */
	public synchronized Entity getOrCreateEntity(EntityDescriptor descriptor) {
		try {
			// Search collections skip the lookup, so each call builds a new one.
			if (!(descriptor instanceof CollectionDescriptor && ((CollectionDescriptor) descriptor).isSearch)) {
				Entity<?> existing = find(descriptor);
				if (existing != null) {
					return existing;
				}
			}
		} catch (SQLException e) {
			// A failed lookup falls through, and a new entity is constructed.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to look up %s", descriptor.entityId);
		}
		// The new entity is not persisted here, so find returns it only after the caller persists
		// it, as getTopLevelContent and getOrCreatePublicationReference do.
		switch (descriptor.type) {
			case PUBLICATION:
				return setUp(new Publication((PublicationDescriptor) descriptor));
			case VIEW:
			case FILTERED_COLLECTION:
				CollectionDescriptor collectionDescriptor = (CollectionDescriptor) descriptor;
				// isSearch gives a plain Collection; any other collection gives a
				// FilteredCollection.
				return setUp(collectionDescriptor.isSearch ? new Collection(collectionDescriptor) : new FilteredCollection(collectionDescriptor));
			case LAYOUT:
				return setUp(new Layout((LayoutDescriptor) descriptor));
			case CARD_TEMPLATE:
				return setUp(new CardTemplate((CardTemplateDescriptor) descriptor));
			case ARTICLE:
				return setUp(new Article((ArticleDescriptor) descriptor));
			case BANNER:
				return setUp(new Banner((BannerDescriptor) descriptor));
			case DYNAMIC_BANNER:
				return setUp(new DynamicBanner((DynamicBannerDescriptor) descriptor));
			case SHARED_RESOURCE:
				return setUp(new SharedResource((SharedResourceDescriptor) descriptor));
			default:
				// PUBLICATION through SHARED_RESOURCE are the only types built; anything else
				// throws.
				throw new IllegalArgumentException("Cannot create an entity of type " + descriptor.type);
		}
	}

	public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor descriptor) {
		// Fills in a missing type on the caller's descriptor, so that find and the switch can
		// dispatch on it.
		if (descriptor.type == null) {
			descriptor.type = EntityType.CARD_TEMPLATE;
		}
		return (CardTemplate) getOrCreateEntity(descriptor);
	}

	public SharedResource getOrCreateSharedResource(SharedResourceDescriptor descriptor) {
		// Same as getOrCreateCardTemplate: a missing type is set on the caller's descriptor.
		if (descriptor.type == null) {
			descriptor.type = EntityType.SHARED_RESOURCE;
		}
		return (SharedResource) getOrCreateEntity(descriptor);
	}

	/**
	 * The reference for the entity id (from the database), or a new one pointing at the given
	 * version, persisted.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> UnversionedReference<T> getOrCreateUnversionedReference(String entityId, T current) {
		try {
			UnversionedReference<T> reference;
			synchronized (UnversionedReference.DATABASE_LOCK) {
				// References are keyed by the unversioned entity id, so every version shares one
				// row.
				reference = (UnversionedReference<T>) UnversionedReference.getDao().queryForId(entityId);
			}
			if (reference == null) {
				reference = setUp(new UnversionedReference<T>(entityId, current));
				reference.persist();
			}
			return reference;
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to get the reference of %s", entityId);
			return setUp(new UnversionedReference<T>(entityId, current));
		}
	}

	/**
	 * The reference to the publication the settings name (SettingsService.getPublicationHref), from
	 * the database or new. Without a known version, a shell publication becomes its current version;
	 * refreshing the shell loads the publication from the delivery server.
	 */
	@SuppressWarnings("unchecked")
	public synchronized UnversionedReference<Publication> getOrCreatePublicationReference() throws SQLException {
		// Requires a ProjectId setting, and the publication href setting must parse through
		// createReference, because a null shell fails at shell.entityId.
		if (_settingsService.getProjectId() == null) {
			throw new IllegalStateException("No ProjectId setting");
		}
		EntityDescriptor shell = createReference(_settingsService.getPublicationHref(), EntityType.PUBLICATION);
		UnversionedReference<Publication> reference = getOrCreateUnversionedReference(shell.entityId, (Publication) null);
		// When the reference has no current version, getOrCreateEntity returns the stored
		// publication for that id or a new shell. It is persisted before the reference is pointed
		// at it and updated.
		if (reference.getCurrent() == null) {
			Publication publication = (Publication) getOrCreateEntity(shell);
			publication.persist();
			reference.setLatest(publication);
			reference.update(true);
		}
		return reference;
	}

	public CollectionElement createCollectionElement(Collection collection, ContentElement<?> contentElement, int chunkId, int index,
			String sortValue, CardTemplate cardTemplate, boolean persisted) {
		// All arguments are passed unchanged to the constructor, including a null collection for
		// the top-level element.
		return setUp(new CollectionElement(collection, contentElement, chunkId, index, sortValue, cardTemplate, persisted));
	}

	/**
	 * The join of the layout and the card template, from the database or new.
	 */
	public LayoutCardTemplate getOrCreateLayoutCardTemplate(Layout layout, CardTemplate cardTemplate) throws SQLException {
		List<LayoutCardTemplate> joins;
		synchronized (LayoutCardTemplate.DATABASE_LOCK) {
			// Matches both ids. Only the first existing join is used, and a new join is returned
			// unpersisted.
			joins = LayoutCardTemplate.getDao().queryBuilder().where()
					.eq("layoutId", layout).and().eq("cardTemplateId", cardTemplate).query();
		}
		if (!joins.isEmpty()) {
			return joins.get(0);
		}
		return setUp(new LayoutCardTemplate(layout, cardTemplate));
	}

	/**
	 * A new join of the content and a shared resource, added to the content's joins.
	 */
	public DynamicContentSharedResource createArticleSharedResource(Article article, Resource resource,
			UnversionedReference<SharedResource> sharedResource) {
		// The new join is added to the article's list but not persisted.
		DynamicContentSharedResource join = setUp(new ArticleSharedResource(article, resource, sharedResource));
		article.getSharedResources().add(join);
		return join;
	}

	public DynamicContentSharedResource createDynamicBannerSharedResource(DynamicBanner dynamicBanner, Resource resource,
			UnversionedReference<SharedResource> sharedResource) {
		DynamicContentSharedResource join = setUp(new DynamicBannerSharedResource(dynamicBanner, resource, sharedResource));
		// As for articles: the join is added to the banner's list, unpersisted.
		dynamicBanner.getSharedResources().add(join);
		return join;
	}

	/**
	 * The preflight accounts stored for the signed-in user.
	 */
	public List<MasterAccount> getPreflightMasterAccounts() {
		try {
			// Returns every stored account row as a fresh list. A database failure gives an empty
			// list, which looks the same as having no accounts.
			return new ArrayList<MasterAccount>(MasterAccount.getDao().queryForAll());
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the preflight accounts");
			return new ArrayList<MasterAccount>();
		}
	}
}
