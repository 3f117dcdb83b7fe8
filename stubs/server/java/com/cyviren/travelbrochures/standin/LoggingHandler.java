// Stand-in for the logging service: accepts the events the app posts (logging/LoggingService) and
// keeps them in memory for tests to read.
package com.cyviren.travelbrochures.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoggingHandler extends StandInHandler {
    private final List<String> _events = new CopyOnWriteArrayList<>();

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        _events.add(readBody(exchange));
        send(exchange, 200, null, new byte[0]);
    }

    public List<String> getEvents() {
        return _events;
    }
}
