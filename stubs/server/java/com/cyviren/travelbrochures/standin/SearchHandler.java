// Stand-in server: the delivery server's search. It answers GET /search/{publicationId}/{name}?q=...
// with a collection document (entityName {name}) whose elements are the element items of the
// publication's collections (data/publication/{publicationId}/view/**/elements*.json) whose
// document matches the words of the query in its entityName, title, abstract or keywords.
package com.cyviren.travelbrochures.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds each answer fresh from the data files. elementItems gathers the distinct element items of
 * every elements*.json under view. matches keeps the items whose target document holds every word
 * of the query. The layout link of the first view .json is copied into the answer. A missing or
 * blank q gives an empty items list, not an error.
 */
public class SearchHandler extends StandInHandler {
    public static final String PREFIX = "/search";

    private final ObjectMapper _mapper = new ObjectMapper();

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "search", publicationId, name
        if (parts.length != 4) {
            send(exchange, 404, "text/plain", "Not a search".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String publicationId = parts[2];
        String name = parts[3];
        String query = queryParameter(exchange.getRequestURI().getRawQuery(), "q");
        File publicationFolder = findFile("publication/" + publicationId);
        if (publicationFolder == null) {
            send(exchange, 404, "text/plain", ("No publication " + publicationId).getBytes(StandardCharsets.UTF_8));
            return;
        }

        ArrayNode items = _mapper.createArrayNode();
        String layoutHref = null;
        for (Map.Entry<String, JsonNode> item : elementItems(publicationFolder).entrySet()) {
            if (matches(publicationFolder, item.getKey(), query)) {
                items.add(item.getValue());
            }
        }
        for (File view : listFiles(new File(publicationFolder, "view"))) {
            if (layoutHref == null && view.getName().endsWith(".json")) {
                layoutHref = _mapper.readTree(view).path("_links").path("layout").path("href").textValue();
            }
        }

        ObjectNode document = _mapper.createObjectNode();
        document.put("entityType", "view");
        document.put("entityName", name);
        document.put("publicationId", publicationId);
        document.put("title", query);
        document.put("openTo", "browsePage");
        document.put("lateralNavigation", true);
        ObjectNode links = document.putObject("_links");
        links.putObject("self").put("href", exchange.getRequestURI().toString());
        if (layoutHref != null) {
            links.putObject("layout").put("href", layoutHref);
        }
        ObjectNode elements = document.putObject("elements");
        elements.put("totalNumberOfItems", items.size());
        elements.put("startIndex", 0);
        elements.set("items", items);

        String accept = exchange.getRequestHeaders().getFirst("Accept");
        String contentType = accept != null && accept.startsWith("application/vnd.") ? accept : "application/json";
        send(exchange, 200, contentType, _mapper.writeValueAsBytes(document));
    }

    /** Element items of all the publication's collections by href, in file order, each once. */
    private Map<String, JsonNode> elementItems(File publicationFolder) throws IOException {
        Map<String, JsonNode> items = new LinkedHashMap<>();
        List<File> pages = new ArrayList<>();
        collectElementPages(new File(publicationFolder, "view"), pages);
        for (File page : pages) {
            for (JsonNode item : _mapper.readTree(page).path("items")) {
                String href = item.path("href").textValue();
                if (href != null && !items.containsKey(href)) {
                    items.put(href, item);
                }
            }
        }
        return items;
    }

    private static void collectElementPages(File folder, List<File> pages) {
        for (File file : listFiles(folder)) {
            if (file.isDirectory()) {
                collectElementPages(file, pages);
            } else if (file.getName().startsWith("elements") && file.getName().endsWith(".json")) {
                pages.add(file);
            }
        }
    }

    private static List<File> listFiles(File folder) {
        List<File> files = new ArrayList<>();
        File[] listed = folder.listFiles();
        if (listed != null) {
            for (File file : listed) {
                files.add(file);
            }
            // Sorting by path fixes the order of the pages, so the first occurrence of an href
            // wins in the same way on every run.
            files.sort(null);
        }
        return files;
    }

    /** Whether the document at the element's href holds every word of the query. */
    private boolean matches(File publicationFolder, String href, String query) throws IOException {
        if (query == null || query.trim().isEmpty()) {
            return false;
        }
        // "/publication/{id}/{type}/{name};version=1" -> "{type}/{name}@version=1.json"
        String prefix = "/publication/" + publicationFolder.getName() + "/";
        if (!href.startsWith(prefix)) {
            return false;
        }
        // For example, href /publication/p1/article/a1;version=1 in folder p1 reads
        // article/a1@version=1.json; if that file is missing, the item is no match.
        File document = new File(publicationFolder, href.substring(prefix.length()).replace(';', '@') + ".json");
        if (!document.exists()) {
            return false;
        }
        JsonNode root = _mapper.readTree(document);
        StringBuilder text = new StringBuilder();
        for (String field : new String[] {"entityName", "title", "abstract"}) {
            text.append(' ').append(root.path(field).asText(""));
        }
        for (JsonNode keyword : root.path("keywords")) {
            text.append(' ').append(keyword.asText(""));
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (key.equals(name)) {
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
