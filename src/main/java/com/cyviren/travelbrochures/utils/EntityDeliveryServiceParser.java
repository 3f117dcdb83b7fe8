package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.vo.ArticleDescriptor;
import com.cyviren.travelbrochures.model.vo.BannerDescriptor;
import com.cyviren.travelbrochures.model.vo.CardTemplateDescriptor;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.ContentElementDescriptor;
import com.cyviren.travelbrochures.model.vo.DynamicBannerDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.model.vo.LayoutDescriptor;
import com.cyviren.travelbrochures.model.vo.LinkDescriptor;
import com.cyviren.travelbrochures.model.vo.PublicationDescriptor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses the entity documents of the delivery service (JSON, one entity per document, fetched at
 * the entity's href with the media type of VersionedEntityMimeTypes).
 *
 * Every entity document:
 * <pre>
 * {
 *   "entityType": "article",        publication | collection (or view) | layout | cardTemplate |
 *                                   article | banner | dynamicBanner
 *   "entityName": "paris",
 *   "entityId": "urn:travel:article:paris",      optional, default urn:{publicationId}:{type}:{name}
 *                                   ({type}: view for collections, else the entityType)
 *   "version": "3",
 *   "publicationId": "travel",
 *   "created": "...", "modified": "...", "published": "...",     ISO 8601 text, optional
 *   "_links": {
 *     "self": {"href": "/publication/travel/article/paris;version=3"},
 *     "latestVersion": {"href": "/publication/travel/article/paris"},   any relation: {"href", "name"?,
 *     ...                                                               other members -> otherData}
 *   }
 * }
 * </pre>
 * Content elements (collection, article, banner, dynamicBanner) add, all optional: "title",
 * "shortTitle", "abstract", "shortAbstract", "department", "category", "importance", "keywords"
 * [strings], "accessState" (free | metered | protected), "productIds" [strings], "isAd", "adType",
 * "adCategory", "advertiser", "hideFromBrowsePage", "socialShareUrl", "author", "authorUrl", "url";
 * links "thumbnail" / "socialSharing" ({"href", "width", "height"}).
 * <ul>
 * <li>publication: "title", "isSearchEnabled"; link "topLevelContent" (the top collection, as a
 *   shell CollectionDescriptor).</li>
 * <li>collection: "readingPosition" (reset | retain), "openTo" (browsePage | contentView),
 *   "lateralNavigation" (bool), "allowDownload" (bool), optional "elements" (an elements page, as
 *   below), optional "contentVisibility" {"entityName": bool}; links "layout", "contentElements"
 *   (href of the first elements page).</li>
 * <li>layout: "title", "properties" (object, the layout's design values); link "cardTemplates"
 *   {"href", "cardTemplates": [card template documents]}.</li>
 * <li>cardTemplate: "width", "height" (ints), "style" (object, the template's design values).</li>
 * <li>article: "isLegacyFolioFormat" (bool); links "folio" (href of manifest.xml), "contentUrl"
 *   (href of manifest.json), "productIds".</li>
 * <li>banner: "tapAction" (url); the image is the "thumbnail" link.</li>
 * <li>dynamicBanner: links "folio" (manifest.xml), "contentUrl" (manifest.json).</li>
 * </ul>
 * Elements page (collection "elements", or the document at a "contentElements" / "next" href):
 * <pre>
 * {"totalNumberOfItems": 12, "startIndex": 0,
 *  "items": [{"href": "/publication/travel/article/paris;version=3",
 *             "_links": {"cardTemplate": {"href": "/publication/travel/cardTemplate/tall;version=1"}}},
 *            ...],
 *  "_links": {"next": {"href": "..."}}}
 * </pre>
 * A reference (element item, or a link to an entity) names its entity by its href
 * "/publication/{publicationId}/{type}/{entityName}[;version={version}]"; explicit "entityType",
 * "entityName" and "version" members override what the href gives. References become shell
 * descriptors (isShell).
 */
@Singleton
public class EntityDeliveryServiceParser {
	@Inject JsonFactory _jsonFactory;

	@Inject
	public EntityDeliveryServiceParser() {
	}

	/** Parses any entity document; the descriptor class follows its "entityType". */
	public EntityDescriptor parseEntity(InputStream json) throws EntityDeliveryServiceParserException {
		JsonNode root = readRoot(json);
		EntityType type = EntityType.parse(root.path("entityType").textValue());
		if (type == null) {
			throw new EntityDeliveryServiceParserException("Unknown entityType: " + root.path("entityType"));
		}
		return parseEntity(root, type);
	}

	public PublicationDescriptor parsePublication(InputStream json) throws EntityDeliveryServiceParserException {
		return (PublicationDescriptor) parseTyped(json, EntityType.PUBLICATION);
	}

	public CollectionDescriptor parseCollection(InputStream json) throws EntityDeliveryServiceParserException {
		return (CollectionDescriptor) parseTyped(json, EntityType.VIEW);
	}

	public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException {
		return (LayoutDescriptor) parseTyped(json, EntityType.LAYOUT);
	}

	public CardTemplateDescriptor parseCardTemplate(InputStream json) throws EntityDeliveryServiceParserException {
		return (CardTemplateDescriptor) parseTyped(json, EntityType.CARD_TEMPLATE);
	}

	public ArticleDescriptor parseArticle(InputStream json) throws EntityDeliveryServiceParserException {
		return (ArticleDescriptor) parseTyped(json, EntityType.ARTICLE);
	}

	public BannerDescriptor parseBanner(InputStream json) throws EntityDeliveryServiceParserException {
		return (BannerDescriptor) parseTyped(json, EntityType.BANNER);
	}

	public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException {
		return (DynamicBannerDescriptor) parseTyped(json, EntityType.DYNAMIC_BANNER);
	}

	/** Parses an elements page document. */
	public CollectionDescriptor.ElementsDescriptor parseCollectionElements(InputStream json)
			throws EntityDeliveryServiceParserException {
		return parseElements(readRoot(json));
	}

	private JsonNode readRoot(InputStream json) throws EntityDeliveryServiceParserException {
		try {
			JsonNode root = new ObjectMapper(_jsonFactory).readTree(json);
			if (root == null || !root.isObject()) {
				throw new EntityDeliveryServiceParserException("Entity document is not a JSON object");
			}
			return root;
		} catch (IOException e) {
			throw new EntityDeliveryServiceParserException("Failed to read entity document", e);
		}
	}

	private EntityDescriptor parseTyped(InputStream json, EntityType expected) throws EntityDeliveryServiceParserException {
		JsonNode root = readRoot(json);
		EntityType type = EntityType.parse(root.path("entityType").textValue());
		if (type == EntityType.FILTERED_COLLECTION) {
			type = EntityType.VIEW;
		}
		if (type != expected) {
			throw new EntityDeliveryServiceParserException("Expected entityType " + expected.toEdsIdString()
					+ " but got " + root.path("entityType"));
		}
		return parseEntity(root, type);
	}

	private EntityDescriptor parseEntity(JsonNode root, EntityType type) throws EntityDeliveryServiceParserException {
		EntityDescriptor descriptor;
		switch (type) {
			case PUBLICATION: {
				PublicationDescriptor publication = new PublicationDescriptor();
				publication.title = text(root, "title");
				publication.isSearchEnabled = bool(root, "isSearchEnabled");
				descriptor = publication;
				break;
			}
			case VIEW:
			case FILTERED_COLLECTION: {
				CollectionDescriptor collection = new CollectionDescriptor();
				readContentElement(root, collection);
				collection.readingPosition = text(root, "readingPosition");
				collection.openTo = text(root, "openTo");
				collection.isHorizontalNavigationEnabled = bool(root, "lateralNavigation");
				collection.allowDownload = bool(root, "allowDownload");
				if (root.has("elements")) {
					collection.elements = parseElements(root.get("elements"));
				}
				if (root.path("contentVisibility").isObject()) {
					collection.contentVisibilityResponse = new CollectionDescriptor.ContentVisibilityResponse();
					collection.contentVisibilityResponse.contentVisibilityMap = new HashMap<>();
					for (Map.Entry<String, JsonNode> field : root.get("contentVisibility").properties()) {
						collection.contentVisibilityResponse.contentVisibilityMap.put(field.getKey(), field.getValue().asBoolean(true));
					}
				}
				descriptor = collection;
				break;
			}
			case LAYOUT: {
				LayoutDescriptor layout = new LayoutDescriptor();
				layout.title = text(root, "title");
				layout.properties = plainObject(root.get("properties"));
				descriptor = layout;
				break;
			}
			case CARD_TEMPLATE: {
				CardTemplateDescriptor cardTemplate = new CardTemplateDescriptor();
				cardTemplate.width = integer(root, "width");
				cardTemplate.height = integer(root, "height");
				cardTemplate.style = plainObject(root.get("style"));
				descriptor = cardTemplate;
				break;
			}
			case ARTICLE: {
				ArticleDescriptor article = new ArticleDescriptor();
				readContentElement(root, article);
				article.isLegacyFolioFormat = bool(root, "isLegacyFolioFormat");
				descriptor = article;
				break;
			}
			case BANNER: {
				BannerDescriptor banner = new BannerDescriptor();
				readContentElement(root, banner);
				banner.tapAction = text(root, "tapAction");
				descriptor = banner;
				break;
			}
			case DYNAMIC_BANNER: {
				DynamicBannerDescriptor dynamicBanner = new DynamicBannerDescriptor();
				readContentElement(root, dynamicBanner);
				descriptor = dynamicBanner;
				break;
			}
			default:
				throw new EntityDeliveryServiceParserException("Unsupported entityType: " + type.toEdsIdString());
		}

		descriptor.type = type;
		descriptor.links = parseLinks(root.get("_links"));
		descriptor.selfHref = descriptor.links.containsKey("self") ? descriptor.links.get("self").href : null;
		// What the self href tells is the fallback for members the document leaves out.
		if (descriptor.selfHref != null) {
			applyHref(descriptor, descriptor.selfHref);
		}
		descriptor.type = type;
		if (root.hasNonNull("entityName")) {
			descriptor.entityName = root.get("entityName").asText();
		}
		if (root.hasNonNull("version")) {
			descriptor.version = root.get("version").asText();
		}
		if (root.hasNonNull("publicationId")) {
			descriptor.publicationId = root.get("publicationId").asText();
		}
		descriptor.entityId = text(root, "entityId");
		if (descriptor.entityId == null) {
			descriptor.entityId = createEntityId(descriptor);
		}
		if (descriptor.entityName == null) {
			throw new EntityDeliveryServiceParserException("Entity document without entityName");
		}
		descriptor.created = text(root, "created");
		descriptor.modified = text(root, "modified");
		descriptor.published = text(root, "published");
		descriptor.isShell = false;

		if (descriptor instanceof PublicationDescriptor && descriptor.links.containsKey("topLevelContent")) {
			EntityDescriptor top = createReference(descriptor.links.get("topLevelContent").href, null);
			if (top instanceof CollectionDescriptor) {
				((PublicationDescriptor) descriptor).topLevelContent = (CollectionDescriptor) top;
			}
		}
		return descriptor;
	}

	private static void readContentElement(JsonNode root, ContentElementDescriptor descriptor) {
		descriptor.title = text(root, "title");
		descriptor.shortTitle = text(root, "shortTitle");
		descriptor.abstractText = text(root, "abstract");
		descriptor.shortAbstract = text(root, "shortAbstract");
		descriptor.department = text(root, "department");
		descriptor.category = text(root, "category");
		descriptor.importance = text(root, "importance");
		descriptor.keywords = stringList(root.get("keywords"));
		descriptor.accessState = AccessState.parse(text(root, "accessState"));
		descriptor.productIds = stringList(root.get("productIds"));
		descriptor.isAd = bool(root, "isAd");
		descriptor.adType = text(root, "adType");
		descriptor.adCategory = text(root, "adCategory");
		descriptor.advertiser = text(root, "advertiser");
		descriptor.hideFromBrowsePage = bool(root, "hideFromBrowsePage");
		descriptor.socialShareUrl = text(root, "socialShareUrl");
		descriptor.author = text(root, "author");
		descriptor.authorUrl = text(root, "authorUrl");
		descriptor.url = text(root, "url");
	}

	private CollectionDescriptor.ElementsDescriptor parseElements(JsonNode node) throws EntityDeliveryServiceParserException {
		if (!node.isObject()) {
			throw new EntityDeliveryServiceParserException("Elements page is not a JSON object");
		}
		CollectionDescriptor.ElementsDescriptor elements = new CollectionDescriptor.ElementsDescriptor();
		elements.items = new ArrayList<>();
		for (JsonNode item : node.path("items")) {
			EntityDescriptor reference = createReference(item.path("href").textValue(), item);
			if (reference == null) {
				throw new EntityDeliveryServiceParserException("Element without a valid href: " + item);
			}
			elements.items.add(reference);
		}
		elements.totalNumberOfItems = node.path("totalNumberOfItems").asInt(elements.items.size());
		elements.startIndex = node.path("startIndex").asInt(0);
		Map<String, LinkDescriptor> links = parseLinks(node.get("_links"));
		elements.nextPageHref = links.containsKey("next") ? links.get("next").href : null;
		return elements;
	}

	/**
	 * A shell descriptor for the entity the href names, or null if the href names none. item may
	 * hold "entityType", "entityName", "version" and "_links" members.
	 */
	private EntityDescriptor createReference(String href, JsonNode item) throws EntityDeliveryServiceParserException {
		EntityDescriptor probe = new EntityDescriptor();
		if (href != null) {
			applyHref(probe, href);
		}
		EntityType type = probe.type;
		if (item != null && item.hasNonNull("entityType")) {
			type = EntityType.parse(item.get("entityType").asText());
		}
		if (type == null) {
			return null;
		}

		EntityDescriptor reference;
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
		reference.publicationId = probe.publicationId;
		reference.entityName = probe.entityName;
		reference.version = probe.version;
		if (item != null) {
			if (item.hasNonNull("entityName")) {
				reference.entityName = item.get("entityName").asText();
			}
			if (item.hasNonNull("version")) {
				reference.version = item.get("version").asText();
			}
			reference.links = parseLinks(item.get("_links"));
		} else {
			reference.links = new HashMap<>();
		}
		if (reference.entityName == null) {
			return null;
		}
		reference.entityId = createEntityId(reference);
		reference.isShell = true;
		return reference;
	}

	/**
	 * Reads type, publicationId, entityName and version from an href
	 * "/publication/{publicationId}/{type}/{entityName}[;version={version}]" (query ignored).
	 * Leaves the fields as they are if the href has another form.
	 */
	private static void applyHref(EntityDescriptor descriptor, String href) {
		String path = href;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		String version = null;
		int parameters = path.indexOf(';');
		if (parameters >= 0) {
			for (String parameter : path.substring(parameters + 1).split(";")) {
				if (parameter.startsWith("version=")) {
					version = parameter.substring("version=".length());
				}
			}
			path = path.substring(0, parameters);
		}
		String[] parts = path.split("/");
		// "", "publication", id[, type, name]
		if (parts.length >= 3 && parts[0].isEmpty() && "publication".equals(parts[1])) {
			descriptor.publicationId = parts[2];
			if (parts.length == 3) {
				descriptor.type = EntityType.PUBLICATION;
				descriptor.entityName = parts[2];
			} else if (parts.length == 5) {
				EntityType type = EntityType.parse(parts[3]);
				if (type != null) {
					descriptor.type = type;
					descriptor.entityName = parts[4];
				}
			}
			if (version != null) {
				descriptor.version = version;
			}
		}
	}

	private static String createEntityId(EntityDescriptor descriptor) {
		String typeName = descriptor.type.toEdsIdString();
		typeName = Character.toLowerCase(typeName.charAt(0)) + typeName.substring(1);
		return "urn:" + descriptor.publicationId + ":" + typeName + ":" + descriptor.entityName;
	}

	private Map<String, LinkDescriptor> parseLinks(JsonNode linksNode) throws EntityDeliveryServiceParserException {
		Map<String, LinkDescriptor> links = new HashMap<>();
		if (linksNode == null || !linksNode.isObject()) {
			return links;
		}
		for (Map.Entry<String, JsonNode> field : linksNode.properties()) {
			JsonNode value = field.getValue();
			if (!value.isObject()) {
				continue;
			}
			LinkDescriptor link = new LinkDescriptor();
			link.href = text(value, "href");
			link.name = text(value, "name");
			link.otherData = new HashMap<>();
			for (Map.Entry<String, JsonNode> member : value.properties()) {
				String key = member.getKey();
				if (key.equals("href") || key.equals("name")) {
					continue;
				}
				if (key.equals("cardTemplates") && member.getValue().isArray()) {
					List<CardTemplateDescriptor> cardTemplates = new ArrayList<>();
					for (JsonNode cardTemplate : member.getValue()) {
						cardTemplates.add((CardTemplateDescriptor) parseEntity(cardTemplate, EntityType.CARD_TEMPLATE));
					}
					link.otherData.put(key, cardTemplates);
				} else {
					link.otherData.put(key, plainValue(member.getValue()));
				}
			}
			links.put(field.getKey(), link);
		}
		return links;
	}

	private Map<String, Object> plainObject(JsonNode node) {
		if (node == null || !node.isObject()) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) plainValue(node);
		return map;
	}

	/** The node as Map (keeping member order), List, String, Number, Boolean or null. */
	private Object plainValue(JsonNode node) {
		if (node == null || node.isNull()) {
			return null;
		}
		if (node.isObject()) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<String, JsonNode> field : node.properties()) {
				map.put(field.getKey(), plainValue(field.getValue()));
			}
			return map;
		}
		if (node.isArray()) {
			List<Object> list = new ArrayList<>();
			for (JsonNode element : node) {
				list.add(plainValue(element));
			}
			return list;
		}
		if (node.isNumber()) {
			return node.numberValue();
		}
		if (node.isBoolean()) {
			return node.booleanValue();
		}
		return node.asText();
	}

	private static String text(JsonNode node, String name) {
		JsonNode value = node.get(name);
		return value == null || value.isNull() ? null : value.asText();
	}

	private static Boolean bool(JsonNode node, String name) {
		JsonNode value = node.get(name);
		return value == null || value.isNull() ? null : value.asBoolean();
	}

	private static Integer integer(JsonNode node, String name) {
		JsonNode value = node.get(name);
		return value == null || value.isNull() ? null : value.asInt();
	}

	private static List<String> stringList(JsonNode node) {
		if (node == null || !node.isArray()) {
			return null;
		}
		List<String> list = new ArrayList<>();
		for (JsonNode element : node) {
			list.add(element.asText());
		}
		return list;
	}
}
