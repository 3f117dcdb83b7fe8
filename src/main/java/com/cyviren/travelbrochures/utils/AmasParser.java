package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.model.preflight.PreflightPublication;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses the answer of the permission service ("amas" endpoint, GET {amas}/permissions):
 *
 * <pre>
 * {
 *   "masterAccounts": [
 *     {"id": "acct1", "title": "Cyviren Travel", "permissions": ["master_admin"],
 *      "publications": [
 *        {"id": "travel", "title": "Travel Brochures", "permissions": ["producer_preview"],
 *         "logoHref": "/publication/travel/logo.png"}, ...
 *      ]}, ...
 *   ]
 * }
 * </pre>
 *
 * "id" is required for accounts and publications; the other members are optional.
 */
@Singleton
public class AmasParser {
	@Inject JsonFactory _jsonFactory;

	@Inject
	public AmasParser() {
	}

	/**
	 * The accounts of the document, or null if it holds no "masterAccounts" array.
	 * @throws IOException if the stream is not such a JSON document
	 */
	public List<MasterAccount> parsePermissionResponse(InputStream stream) throws IOException {
		JsonNode root = new ObjectMapper(_jsonFactory).readTree(stream);
		if (root == null || !root.isObject()) {
			throw new IOException("Permission response is not a JSON object");
		}
		JsonNode accountsNode = root.get("masterAccounts");
		if (accountsNode == null || !accountsNode.isArray()) {
			return null;
		}

		List<MasterAccount> accounts = new ArrayList<>();
		for (JsonNode accountNode : accountsNode) {
			List<PreflightPublication> publications = new ArrayList<>();
			for (JsonNode publicationNode : accountNode.path("publications")) {
				publications.add(new PreflightPublication(requiredText(publicationNode, "id"),
						publicationNode.path("title").textValue(), strings(publicationNode.path("permissions")),
						publicationNode.path("logoHref").textValue()));
			}
			accounts.add(new MasterAccount(requiredText(accountNode, "id"), accountNode.path("title").textValue(),
					strings(accountNode.path("permissions")), publications));
		}
		return accounts;
	}

	private static String requiredText(JsonNode node, String name) throws IOException {
		String value = node.path(name).asText(null);
		if (value == null) {
			throw new IOException("Permission response entry without " + name + ": " + node);
		}
		return value;
	}

	private static List<String> strings(JsonNode node) {
		List<String> values = new ArrayList<>();
		for (JsonNode value : node) {
			values.add(value.asText());
		}
		return values;
	}
}
