// Stand-in for the configuration service: GET /1?role=viewer answers the viewer's endpoint list
// (the <result><endpoints> document configuration/ConfigurationParser reads), every endpoint
// pointing back at this server. The list is the data file "configuration.xml", where "{base}"
// stands for this server's address.
package com.cyviren.travelbrochures.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigurationHandler extends StandInHandler {
    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        File file = findFile("configuration.xml");
        if (!"/1".equals(exchange.getRequestURI().getPath()) || query == null || !query.contains("role=viewer") || file == null) {
            send(exchange, 404, "text/plain", "No such configuration".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String endpoints = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", _server.getBaseUrl());
        send(exchange, 200, "application/xml", endpoints.getBytes(StandardCharsets.UTF_8));
    }
}
