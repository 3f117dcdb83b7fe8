// Stand-in for the delivery server's shared resources: the latest version of a shared resource
// ("{folder}/latest") answers with the version's manifest.json, its "Link: <{href}manifest.json>;
// rel=self" and its "Last-Modified" header, as ManifestJsonParseOperation reads them; the version is
// named by the data file "{folder}/latest.json" ({"version": "v1", "lastModified": "..."}). Every other
// path is a file of the data folders.
package com.cyviren.travelbrochures.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SharedResourceHandler extends StaticFileHandler {
    private static final String LATEST = "/latest";

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith(LATEST)) {
            super.serve(exchange);
            return;
        }
        String folder = path.substring(0, path.length() - LATEST.length());
        File latest = folder.contains("..") ? null : findFile(folder + "/latest.json");
        JsonNode node = latest == null ? null : new ObjectMapper().readTree(latest);
        String versionHref = node == null ? null : folder + "/" + node.path("version").asText() + "/";
        File manifest = versionHref == null ? null : findFile(versionHref + "manifest.json");
        if (manifest == null) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Link", "<" + versionHref + "manifest.json>; rel=self");
        exchange.getResponseHeaders().set("Last-Modified", node.path("lastModified").asText());
        send(exchange, 200, "application/json", Files.readAllBytes(manifest.toPath()));
    }
}
