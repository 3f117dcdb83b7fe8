// Stand-in server: base of each handler (one per service area), with the small helpers they share.
package com.cyviren.travelbrochures.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class StandInHandler implements HttpHandler {
    StandInServer _server;

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        _server.getRequests().add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            serve(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    protected abstract void serve(HttpExchange exchange) throws IOException;

    /** The file for a path in the first data folder that holds it, or null. */
    protected File findFile(String relativePath) {
        for (File root : _server.getDataRoots()) {
            File file = new File(root, relativePath);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    protected static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    protected static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
