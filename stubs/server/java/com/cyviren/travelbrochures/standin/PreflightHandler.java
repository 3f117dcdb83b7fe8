// Stand-in for the preflight permission service ("amas" endpoint): GET {amas}/permissions answers the
// signed-in producer's accounts and projects in the document utils/AmasParser reads. The data file
// "preflight/permissions.json" holds that document for each user: {"users": {"<user>": {...}}}. The user
// is the one the sign-in stand-in (com.adobe.creativesdk) names in its token "standin-<user>"; a user
// the file does not name has no permissions (404), a request without such a token is refused (401).
package com.cyviren.travelbrochures.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PreflightHandler extends StandInHandler {
    private static final String TOKEN_PREFIX = "Bearer standin-";

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        File file = findFile("preflight/permissions.json");
        if (!"/preflight/permissions".equals(exchange.getRequestURI().getPath()) || file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (authorization == null || !authorization.startsWith(TOKEN_PREFIX)
                || exchange.getRequestHeaders().getFirst("x-dps-api-key") == null) {
            send(exchange, 401, "text/plain", "Not signed in".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode permissions = mapper.readTree(file).path("users").path(authorization.substring(TOKEN_PREFIX.length()));
        if (permissions.isMissingNode()) {
            send(exchange, 404, "text/plain", "No permissions".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", mapper.writeValueAsBytes(permissions));
    }
}
