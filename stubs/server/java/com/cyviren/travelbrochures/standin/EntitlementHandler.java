// Stand-in for the entitlement and sign-in service (endpoint "entitlement"), in the requests and XML
// answers that the app's entitlement/EntitlementService and EntitlementParser use. Plain: the data
// file "entitlement/accounts.xml" holds the project's sign-in settings and its one account; a sign-in
// succeeds for that account and fails otherwise, and the account's entitlements come from that file.
// A purchase token earns nothing here (no store to check it with). The web sign-in page signs the
// device in and redirects to the app's redirect URL; the next project info hands the device its token.
// It also guards the protected content of the sample publication (PROTECTED_CONTENT): a manifest
// there is served only to a request carrying the access ticket of an entitlement this service gave.
package com.cyviren.travelbrochures.standin;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Routes each request on its method and on the path after PREFIX, and answers in XML or HTML.
 * Every request reads accounts.xml again, so an edit to the data file applies to the next request.
 * A sign-in mints a random UUID token, kept in _tokens for as long as this handler lives. A web
 * sign-in also parks a token in _webTokens until serveProject hands it out. Access tickets are
 * built from the productId and the login, so holdsTicket can rebuild them from the data file
 * without remembering which ones it issued.
 */
public class EntitlementHandler extends StandInHandler {
    static final String PREFIX = "/entitlement";
    static final String PROTECTED_CONTENT = "/publication/travelbrochures/protected";

    // Signed-in tokens, by token: the login they stand for.
    private final Map<String, String> _tokens = new ConcurrentHashMap<>();
    // Tokens of web sign-ins not yet handed to their device, by device id.
    private final Map<String, String> _webTokens = new ConcurrentHashMap<>();

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith(PROTECTED_CONTENT)) {
            serveProtectedContent(exchange);
            return;
        }
        // substring assumes the path starts with PREFIX; for example, /entitlement/signIn gives
        // /signIn.
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Element data = readData();
        if (data == null) {
            send(exchange, 404, "text/plain", bytes("No entitlement/accounts.xml"));
        } else if (path.startsWith("/projects/") && !post) {
            serveProject(exchange, data, path.substring("/projects/".length()), query);
        } else if (path.equals("/signIn") && post) {
            Map<String, String> form = parseForm(readBody(exchange));
            String login = signIn(data, form.get("login"), form.get("password"));
            if (login == null) {
                send(exchange, 401, "text/plain", bytes("Wrong login or password"));
            } else {
                sendXml(exchange, "<signIn><authToken>" + newToken(login) + "</authToken></signIn>");
            }
        } else if (path.equals("/entitlements") && !post) {
            String productIds = query.get("productIds");
            serveEntitlements(exchange, data, productIds == null ? null : Arrays.asList(productIds.split(",")));
        } else if (path.equals("/purchases") && post) {
            serveEntitlements(exchange, data, Arrays.asList(parseForm(readBody(exchange)).get("productId")));
        } else if (path.equals("/web") && !post) {
            sendWebPage(exchange, query, null);
        } else if (path.equals("/web") && post) {
            Map<String, String> form = parseForm(readBody(exchange));
            String login = signIn(data, form.get("login"), form.get("password"));
            if (login == null) {
                sendWebPage(exchange, form, "Wrong login or password");
                return;
            }
            // A device without an id asks for its project info with an empty one.
            _webTokens.put(form.get("uuid") == null ? "" : form.get("uuid"), newToken(login));
            Map<String, String> result = new LinkedHashMap<>();
            result.put("requestId", UUID.randomUUID().toString());
            exchange.getResponseHeaders().set("Location", expandQueryTemplate(form.get("redirectUrl"), result));
            send(exchange, 302, null, new byte[0]);
        } else if ((path.equals("/forgotPassword") || path.equals("/createAccount")) && !post) {
            send(exchange, 200, "text/html", bytes("<html><body><p>The stand-in service has one account: "
                    + "see stubs/server/data/entitlement/accounts.xml.</p></body></html>"));
        } else {
            send(exchange, 404, "text/plain", bytes("Not found: " + path));
        }
    }

    private void serveProject(HttpExchange exchange, Element data, String projectId, Map<String, String> query) throws IOException {
        Element project = child(data, "project");
        if (project == null || !projectId.equals(project.getAttribute("id"))) {
            send(exchange, 404, "text/plain", bytes("No such project: " + projectId));
            return;
        }
        String base = _server.getBaseUrl() + PREFIX;
        StringBuilder xml = new StringBuilder("<project><authentication enabled=\"")
                .append(project.getAttribute("authentication")).append("\" webView=\"").append(project.getAttribute("webView")).append("\">")
                .append("<webAuthenticationUrl>").append(base).append("/web{?uuid,bundleId,bundleVersion,redirectUrl}</webAuthenticationUrl>")
                .append("<forgotPasswordUrl>").append(base).append("/forgotPassword</forgotPasswordUrl>")
                .append("<createAccountUrl>").append(base).append("/createAccount</createAccountUrl>")
                .append("</authentication>");
        // remove makes the hand-off one-time: only the first project info asked for with that
        // device id carries the authToken.
        String webToken = _webTokens.remove(query.get("deviceId") == null ? "" : query.get("deviceId"));
        if (webToken != null) {
            xml.append("<authToken>").append(webToken).append("</authToken>");
        }
        sendXml(exchange, xml.append("</project>").toString());
    }

    /** The signed-in account's entitlements, only those asked for when productIds is given. */
    private void serveEntitlements(HttpExchange exchange, Element data, List<String> productIds) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String login = authorization != null && authorization.startsWith("Bearer ")
                ? _tokens.get(authorization.substring("Bearer ".length())) : null;
        StringBuilder xml = new StringBuilder("<entitlements>");
        Element account = login == null ? null : child(data, "account");
        if (account != null) {
            NodeList entitlements = account.getElementsByTagName("entitlement");
            for (int i = 0; i < entitlements.getLength(); i++) {
                String productId = ((Element) entitlements.item(i)).getAttribute("productId");
                if (productIds == null || productIds.contains(productId)) {
                    String ticket = ticket(login, productId);
                    // The signature is only the hex hashCode of the ticket string, and no key is
                    // involved.
                    xml.append("<entitlement productId=\"").append(productId).append("\" entitled=\"true\" signingKeyId=\"standin\">")
                            .append("<signature>").append(Integer.toHexString(ticket.hashCode())).append("</signature>")
                            .append("<accessTicket>").append(ticket).append("</accessTicket></entitlement>");
                }
            }
        }
        sendXml(exchange, xml.append("</entitlements>").toString());
    }

    private void serveProtectedContent(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // A manifest is a path that ends in / or contains /manifest.; any other file under the
        // protected folder is served without a ticket.
        boolean manifest = path.endsWith("/") || path.contains("/manifest.");
        if (manifest && !holdsTicket(exchange)) {
            send(exchange, 403, "text/plain", bytes("No entitlement for " + path));
            return;
        }
        _server.getHandler(StaticFileHandler.class).serve(exchange);
    }

    /** Whether the request's x-es-ticket is one that serveEntitlements gives for the account. */
    private boolean holdsTicket(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("x-es-ticket");
        Element data = readData();
        Element account = data == null ? null : child(data, "account");
        if (header == null || account == null) {
            return false;
        }
        String ticket;
        try {
            // Base64 that cannot be decoded counts the same as a missing ticket.
            ticket = new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        NodeList entitlements = account.getElementsByTagName("entitlement");
        for (int i = 0; i < entitlements.getLength(); i++) {
            if (ticket.equals(ticket(account.getAttribute("login"), ((Element) entitlements.item(i)).getAttribute("productId")))) {
                return true;
            }
        }
        return false;
    }

    /** The login of the one account when the credentials are its own, else null. */
    private static String signIn(Element data, String login, String password) {
        Element account = child(data, "account");
        return account != null && login != null && password != null && login.equals(account.getAttribute("login"))
                && password.equals(account.getAttribute("password")) ? login : null;
    }

    private String newToken(String login) {
        String token = UUID.randomUUID().toString();
        _tokens.put(token, login);
        return token;
    }

    static String ticket(String login, String productId) {
        return productId + ":" + login;
    }

    private void sendWebPage(HttpExchange exchange, Map<String, String> parameters, String error) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>Sign in</h1>");
        if (error != null) {
            html.append("<p id=\"error\">").append(error).append("</p>");
        }
        html.append("<form method=\"post\" action=\"").append(PREFIX).append("/web\">");
        for (String name : new String[]{"uuid", "bundleId", "bundleVersion", "redirectUrl"}) {
            String value = parameters.get(name) == null ? "" : parameters.get(name).replace("&", "&amp;").replace("\"", "&quot;");
            html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(value).append("\"/>");
        }
        html.append("<input name=\"login\"/><input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>");
        send(exchange, 200, "text/html", bytes(html.toString()));
    }

    /** Expands the one "{?a,b}" expression of the app's redirect template with the given values. */
    static String expandQueryTemplate(String template, Map<String, String> values) throws UnsupportedEncodingException {
        int open = template.indexOf("{?");
        int close = template.indexOf('}', open);
        if (open < 0 || close < 0) {
            return template;
        }
        StringBuilder query = new StringBuilder();
        for (String name : template.substring(open + 2, close).split(",")) {
            if (values.get(name) != null) {
                query.append(query.length() == 0 ? "?" : "&").append(name).append('=').append(URLEncoder.encode(values.get(name), "UTF-8"));
            }
        }
        return template.substring(0, open) + query + template.substring(close + 1);
    }

    private Element readData() throws IOException {
        File file = findFile("entitlement/accounts.xml");
        if (file == null) {
            return null;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Bad " + file + ": " + e.getMessage(), e);
        }
    }

    private static Element child(Element parent, String name) {
        NodeList children = parent.getElementsByTagName(name);
        return children.getLength() == 0 ? null : (Element) children.item(0);
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            values.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    private static void sendXml(HttpExchange exchange, String xml) throws IOException {
        send(exchange, 200, "application/xml", bytes("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
