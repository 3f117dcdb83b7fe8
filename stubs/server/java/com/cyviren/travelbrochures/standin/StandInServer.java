// Stand-in for the app's servers: the configuration service, the delivery server (entity documents,
// manifests and files of a sample publication), the logging service and the other services the app
// talks to. One JDK HTTP server on the address that the app's own setting
// (res/raw/application_settings.xml, Endpoints/ConfigurationService) names.
package com.cyviren.travelbrochures.standin;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    /** The sample publication's files; tests may put their own data folders in front. */
    public static final File DATA = new File(System.getProperty("standin.data", "stubs/server/data"));
    static final File APP_SETTINGS = new File("src/main/res/raw/application_settings.xml");

    private final HttpServer _server;
    private final List<File> _dataRoots = new CopyOnWriteArrayList<>();
    private final List<StandInHandler> _handlers = new ArrayList<>();
    private final List<String> _requests = new CopyOnWriteArrayList<>();

    /**
     * Every dynamic area registers its handler here, by the path prefix it answers; the longest
     * matching prefix wins, and everything else is a file of the data folders.
     */
    private void registerHandlers() {
        register("/", new StaticFileHandler());
        register("/1", new ConfigurationHandler());
        register("/logging", new LoggingHandler());
        register("/publication/travelbrochures/sharedResource", new SharedResourceHandler());
        register("/preflight", new PreflightHandler());
        register(SearchHandler.PREFIX, new SearchHandler());
        EntitlementHandler entitlementHandler = new EntitlementHandler();
        register(EntitlementHandler.PREFIX, entitlementHandler);
        register(EntitlementHandler.PROTECTED_CONTENT, entitlementHandler);
    }

    public StandInServer(int port, File... dataRoots) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (File root : dataRoots) {
            _dataRoots.add(root);
        }
        _dataRoots.add(DATA);
        registerHandlers();
    }

    private void register(String pathPrefix, StandInHandler handler) {
        handler._server = this;
        _handlers.add(handler);
        _server.createContext(pathPrefix, handler);
    }

    public StandInServer start() {
        _server.start();
        return this;
    }

    public void stop() {
        _server.stop(0);
    }

    /** "http://127.0.0.1:port", the base every endpoint of the configuration service starts with. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    /** "GET /path?query" of every request served, in order. */
    public List<String> getRequests() {
        return _requests;
    }

    public List<File> getDataRoots() {
        return _dataRoots;
    }

    @SuppressWarnings("unchecked")
    public <T extends StandInHandler> T getHandler(Class<T> type) {
        for (StandInHandler handler : _handlers) {
            if (type.isInstance(handler)) {
                return (T) handler;
            }
        }
        return null;
    }

    private static StandInServer _shared;

    /**
     * The server the tests share, started on first use (and again after stopShared): on the
     * settings' address, or, while another process holds that port, on a free one; connectApp then
     * sends the app's requests for the settings' address here. Tests that need other data put a
     * folder in front with getDataRoots().add(0, dir) and remove it when done.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (_shared == null) {
            try {
                _shared = new StandInServer(portFromAppSettings()).start();
            } catch (BindException e) {
                _shared = new StandInServer(0).start();
            }
        }
        return _shared;
    }

    /**
     * The server on the settings' address (the start command), waiting while another process
     * holds the port.
     */
    public static synchronized StandInServer sharedOnSettingsPort() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 600000;
        while (_shared == null || _shared._server.getAddress().getPort() != portFromAppSettings()) {
            stopShared();
            try {
                _shared = new StandInServer(portFromAppSettings()).start();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                System.out.println("Port " + portFromAppSettings() + " is busy; waiting");
                Thread.sleep(1000);
            }
        }
        return _shared;
    }

    /**
     * When this server is not on the settings' port, the running app's HTTP client sends its
     * requests for the settings' address here instead (tests beside other builds on one machine).
     */
    public void connectApp() throws IOException {
        final int settingsPort = portFromAppSettings();
        final int port = _server.getAddress().getPort();
        OkHttpClient client = MainApplication.getApplication().getApplicationGraph().get(HttpUtils.class).getHttpClient();
        if (port == settingsPort || client.interceptors().size() > 0) {
            return;
        }
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if ("127.0.0.1".equals(request.httpUrl().host()) && request.httpUrl().port() == settingsPort) {
                    request = request.newBuilder().url(request.httpUrl().newBuilder().port(port).build()).build();
                }
                return chain.proceed(request);
            }
        });
    }

    /** Stops the shared server (a test of the app with its server down; tests stop it when done). */
    public static synchronized void stopShared() {
        if (_shared != null) {
            _shared.stop();
            _shared = null;
        }
    }

    /** The port of the configuration service URL that the app's settings name. */
    public static int portFromAppSettings() throws IOException {
        String settings = new String(Files.readAllBytes(APP_SETTINGS.toPath()), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("<ConfigurationService>\\s*([^<\\s]+)\\s*</ConfigurationService>").matcher(settings);
        if (!matcher.find()) {
            throw new IOException("No Endpoints/ConfigurationService in " + APP_SETTINGS);
        }
        return URI.create(matcher.group(1)).getPort();
    }

    /** Starts the server on the settings' address until the process ends. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(portFromAppSettings()).start();
        System.out.println("Stand-in server on " + server.getBaseUrl() + ", data in " + DATA.getAbsolutePath());
    }
}
