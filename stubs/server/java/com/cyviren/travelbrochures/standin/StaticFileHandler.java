// Stand-in for the delivery server: serves the sample publication's entity documents, manifests
// and files from the data folders by path. A ";" in the path (as in "paris;version=2") is "@" in
// the file name; a path without its file's ".json" ending finds the .json file
// ("/publication/tb/article/paris;version=2" is "publication/tb/article/paris@version=2.json"); a
// folder's URL serves its "index.json", else its "manifest.json"; the query is ignored. Entity documents (.json) answer in the media type the
// request's Accept header asks for (the app checks it; the files hold the one version it reads).
package com.cyviren.travelbrochures.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StaticFileHandler extends StandInHandler {
    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replace(';', '@');
        File file = path.contains("..") ? null : findFile(path);
        if (file == null || !file.isFile()) {
            File json = findFile(path + ".json");
            file = json != null ? json : file;
        }
        if (file != null && file.isDirectory()) {
            File index = new File(file, "index.json");
            file = index.isFile() ? index : new File(file, "manifest.json");
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(exchange, file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(HttpExchange exchange, String name) {
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        if (name.endsWith(".json")) {
            return accept != null && accept.startsWith("application/vnd.") ? accept : "application/json";
        }
        if (name.endsWith(".xml")) return "application/xml";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".css")) return "text/css";
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}
