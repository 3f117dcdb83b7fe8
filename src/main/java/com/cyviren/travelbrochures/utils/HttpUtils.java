/*
 * Wraps the injected OkHttp client with request defaults and string helpers. createRequestBuilder
 * adds a no-cache header while preview mode is set, execute turns connection failures into
 * DistributionException, and isContentTypeValid compares media types with their parameters.
 * expandTemplates hands each braced expression to expandExpression, which picks prefix, separator
 * and naming by operator and encodes through encode or encodeKeepingReserved, the same encoding
 * encodeUrlParameters uses.
 */
package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Shared HTTP client, request defaults and URL helpers. */
@Singleton
public class HttpUtils {
    @Inject OkHttpClient _httpClient;

    /**
     * Volatile so a change made on one thread is seen by builders created on any other.
     */
    private volatile boolean _isPreview = false;

    @Inject
    public HttpUtils() {
    }

    /** Preview (unpublished) content changes often, so its requests bypass HTTP caches. */
    public void setIsPreview(boolean isPreview) {
        _isPreview = isPreview;
    }

    public Request.Builder createRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        if (_isPreview) {
            builder.header("Cache-Control", "no-cache");
        }
        return builder;
    }

    public OkHttpClient getHttpClient() {
        return _httpClient;
    }

    /** Runs the call for the request; one that cannot reach the server fails with NETWORK_UNAVAILABLE. */
    public Response execute(Call call, Request request) throws DistributionException {
        try {
            return call.execute();
        } catch (IOException e) {
            // Only IOException is converted; an HTTP error status still comes back as a Response
            // for the caller to check.
            throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No connection. ", e, request.url(), 0);
        }
    }

    /** The request asking for the given media type. */
    public Request addMimeType(Request request, String mimeType) {
        // newBuilder copies the request, so the original keeps its headers; header() replaces any
        // Accept already set.
        return request.newBuilder().header("Accept", mimeType).build();
    }

    /**
     * True if the response's Content-Type has the expected type and every parameter of the
     * expected one (e.g. "version=2") with the same value; case and spaces are ignored.
     */
    public boolean isContentTypeValid(Response response, String expectedMimeType) {
        String contentType = response.header("Content-Type");
        if (contentType == null || expectedMimeType == null) {
            return false;
        }
        List<String> actual = splitMimeType(contentType);
        List<String> expected = splitMimeType(expectedMimeType);
        // Index 0 is the type itself. For example "Application/JSON; version=2; charset=utf-8"
        // against "application/json;version=2" splits into [application/json, version=2,
        // charset=utf-8] and [application/json, version=2], so the types match and the parameter
        // is found.
        if (!actual.get(0).equals(expected.get(0))) {
            return false;
        }
        // An expected type without parameters gives an empty list, which containsAll accepts;
        // extra parameters in the response never cause a failure.
        return actual.subList(1, actual.size()).containsAll(expected.subList(1, expected.size()));
    }

    private static List<String> splitMimeType(String mimeType) {
        List<String> parts = new ArrayList<String>();
        for (String part : mimeType.split(";")) {
            // Removing every space, not just trimming, also makes "version = 2" equal "version=2".
            parts.add(part.replace(" ", "").toLowerCase(Locale.US));
        }
        return parts;
    }

    /** "name=value&..." with names and values URL-encoded as UTF-8. */
    public String encodeUrlParameters(List<NameValuePair> parameters) {
        StringBuilder builder = new StringBuilder();
        for (NameValuePair parameter : parameters) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(parameter.getName())).append('=').append(encode(parameter.getValue()));
        }
        return builder.toString();
    }

    /**
     * Expands an RFC 6570 URI template (levels 1 to 3: {var}, {+var}, {#var}, {.var}, {/var},
     * {;var}, {?var,...}, {&var,...}). Undefined variables are left out.
     */
    public String expandTemplates(String template, Map<String, String> variables) {
        StringBuilder result = new StringBuilder();
        int position = 0;
        while (position < template.length()) {
            int open = template.indexOf('{', position);
            int close = open < 0 ? -1 : template.indexOf('}', open);
            // An unclosed '{' ends expansion: the rest, brace included, is copied literally.
            if (open < 0 || close < 0) {
                result.append(template.substring(position));
                break;
            }
            result.append(template, position, open);
            result.append(expandExpression(template.substring(open + 1, close), variables));
            // Example: "/items{?q,page}" with q="a b" and no page gives "/items?q=a%20b".
            position = close + 1;
        }
        return result.toString();
    }

    private String expandExpression(String expression, Map<String, String> variables) {
        char operator = expression.isEmpty() ? 0 : expression.charAt(0);
        String first = "";
        String separator = ",";
        boolean named = false;
        boolean ifEmptyEquals = false;
        boolean allowReserved = false;
        // first is the prefix before the first defined value, separator goes between later ones,
        // named writes name=, ifEmptyEquals keeps '=' for empty values, and allowReserved leaves
        // reserved characters unencoded.
        switch (operator) {
            case '+': allowReserved = true; break;
            case '#': first = "#"; allowReserved = true; break;
            case '.': first = "."; separator = "."; break;
            case '/': first = "/"; separator = "/"; break;
            case ';': first = ";"; separator = ";"; named = true; break;
            case '?': first = "?"; separator = "&"; named = true; ifEmptyEquals = true; break;
            case '&': first = "&"; separator = "&"; named = true; ifEmptyEquals = true; break;
            // Any other first character belongs to the first variable name; operator 0 keeps it in
            // names below.
            default: operator = 0; break;
        }
        String names = operator == 0 ? expression : expression.substring(1);
        StringBuilder expanded = new StringBuilder();
        for (String name : names.split(",")) {
            String value = variables.get(name.trim());
            // A skipped variable adds neither prefix nor separator, so the prefix falls on the
            // first defined one.
            if (value == null) {
                continue;
            }
            expanded.append(expanded.length() == 0 ? first : separator);
            if (named) {
                expanded.append(encode(name.trim()));
                if (value.isEmpty()) {
                    // An empty value gives "x=" for ? and &, but just "x" for ;.
                    expanded.append(ifEmptyEquals ? "=" : "");
                    continue;
                }
                expanded.append('=');
            }
            expanded.append(allowReserved ? encodeKeepingReserved(value) : encode(value));
        }
        return expanded.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes spaces as '+' and a real '+' as %2B, so replacing '+' touches only
            // spaces; '*' and '~' are then switched to RFC 3986 form. Example: "a b*~" gives
            // "a+b*%7E", then "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    private static String encodeKeepingReserved(String value) {
        String encoded = encode(value);
        for (String reserved : new String[] {":", "/", "?", "#", "[", "]", "@", "!", "$", "&", "'", "(", ")", "*", "+", ",", ";", "="}) {
            // Each reserved character's encoded form is put back. Example: "a/b c" is encoded
            // "a%2Fb%20c" and becomes "a/b%20c".
            encoded = encoded.replace(encode(reserved), reserved);
        }
        return encoded;
    }
}
