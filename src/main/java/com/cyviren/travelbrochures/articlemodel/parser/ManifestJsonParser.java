/*
 * Parses a manifest.json stream into a ManifestJsonDescriptor through a Jackson tree: parse builds
 * an ObjectMapper on the injected JsonFactory, reads the whole document, then passes each entry of
 * "resources" and "sharedResources" to parseResource. The factory field is injected, so parse
 * needs an injected instance.
 */
package com.cyviren.travelbrochures.articlemodel.parser;

import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses a manifest.json document (format: see ManifestJsonReader) into a ManifestJsonDescriptor.
 * Missing arrays give empty collections.
 */
@Singleton
public class ManifestJsonParser {
	@Inject JsonFactory _jsonFactory;

	@Inject
	public ManifestJsonParser() {
	}

	/**
	 * @throws IOException if the stream is not JSON, or a resource has no "href"
	 */
	public ManifestJsonDescriptor parse(InputStream stream) throws IOException {
		JsonNode root = new ObjectMapper(_jsonFactory).readTree(stream);
		// An empty stream or a top-level array or scalar fails this check, so the caller gets an
		// IOException and no descriptor.
		if (root == null || !root.isObject()) {
			throw new IOException("manifest.json is not a JSON object");
		}

		ManifestJsonDescriptor descriptor = new ManifestJsonDescriptor();
		descriptor.resources = new LinkedHashMap<>();
		// path gives a missing node when the key is absent, and iterating it yields nothing, so
		// the map stays empty; a repeated href replaces the earlier entry but keeps its first
		// position.
		for (JsonNode node : root.path("resources")) {
			Resource resource = parseResource(node);
			descriptor.resources.put(resource.href, resource);
		}
		// Shared resources stay a list, so repeated hrefs are all kept, in file order.
		descriptor.sharedResources = new ArrayList<>();
		for (JsonNode node : root.path("sharedResources")) {
			descriptor.sharedResources.add(parseResource(node));
		}
		return descriptor;
	}

	private static Resource parseResource(JsonNode node) throws IOException {
		Resource resource = new Resource();
		// textValue is null for a missing or non-text "href" (for example a number), and either
		// one throws.
		resource.href = node.path("href").textValue();
		if (resource.href == null) {
			throw new IOException("manifest.json resource without href");
		}
		resource.md5 = node.path("md5").textValue();
		// A missing length gives 0; a numeric string such as "1234" is converted to 1234, and a
		// non-numeric one gives 0.
		resource.length = node.path("length").asInt(0);
		return resource;
	}
}
