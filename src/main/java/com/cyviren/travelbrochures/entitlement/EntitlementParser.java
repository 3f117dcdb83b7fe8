/*
 * Turns the three XML answers of the entitlement service into values: parseProjectInfo fills a
 * ProjectInfo, parseSignIn yields a token, and parseEntitlements yields Entitlement rows. Each
 * method checks the root element name, walks the root's child start tags with nextTag, reads known
 * leaf elements through readLeaf and emptyToNull so blank text becomes null, and passes any other
 * element to skipTag. Each XmlPullParserException is wrapped in an IOException, so callers handle
 * one error type. The class has no fields of its own.
 */
package com.cyviren.travelbrochures.entitlement;

import com.cyviren.travelbrochures.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the XML answers of the entitlement service:
 * <pre>
 * &lt;project&gt;
 *   &lt;authentication enabled="true" webView="false"&gt;
 *     &lt;webAuthenticationUrl&gt;template&lt;/webAuthenticationUrl&gt;
 *     &lt;forgotPasswordUrl&gt;url&lt;/forgotPasswordUrl&gt;
 *     &lt;createAccountUrl&gt;url&lt;/createAccountUrl&gt;
 *   &lt;/authentication&gt;
 *   &lt;authToken&gt;token of a web sign-in on this device, if any&lt;/authToken&gt;
 * &lt;/project&gt;
 *
 * &lt;signIn&gt;&lt;authToken&gt;token&lt;/authToken&gt;&lt;/signIn&gt;
 *
 * &lt;entitlements&gt;
 *   &lt;entitlement productId="id" entitled="true" signingKeyId="key"&gt;
 *     &lt;signature&gt;...&lt;/signature&gt;&lt;accessTicket&gt;...&lt;/accessTicket&gt;
 *   &lt;/entitlement&gt;
 * &lt;/entitlements&gt;
 * </pre>
 * Unknown elements are skipped.
 */
@Singleton
public class EntitlementParser extends BaseXmlParser {

    /**
     * The authentication settings of the project.
     */
    public static class ProjectInfo {
        /**
         * These defaults stay when the matching element or attribute is absent, so a project
         * answer without an authentication element reads as authentication disabled, with no URLs.
         */
        public boolean authenticationEnabled = false;
        public boolean authenticationUsingWebView = false;
        public String webAuthenticationUrl = null;
        public String forgotPasswordUrl = null;
        public String createAccountUrl = null;
        public String authToken = null;
    }

    @Inject
    public EntitlementParser() {
    }

    public ProjectInfo parseProjectInfo(InputStream stream) throws IOException {
        ProjectInfo info = new ProjectInfo();
        try {
            XmlPullParser parser = createParser(stream);
            // nextTag moves to the root start tag; require throws if it is not "project", and that
            // error becomes the IOException below.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "project");
            // The loop ends when nextTag returns the closing project tag, so every branch must
            // leave the parser on its child's END_TAG or the next nextTag would start in the wrong
            // place.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("authentication")) {
                    // Attributes are read while the parser still sits on the authentication start
                    // tag, because the inner loop moves it away.
                    info.authenticationEnabled = Boolean.parseBoolean(getAttribute(parser, "enabled", "false"));
                    info.authenticationUsingWebView = Boolean.parseBoolean(getAttribute(parser, "webView", "false"));
                    // This inner loop stops on the closing authentication tag, which leaves the
                    // outer loop at the right position.
                    while (parser.nextTag() == XmlPullParser.START_TAG) {
                        String child = parser.getName();
                        if (child.equals("webAuthenticationUrl")) {
                            info.webAuthenticationUrl = emptyToNull(readLeaf(parser));
                        } else if (child.equals("forgotPasswordUrl")) {
                            info.forgotPasswordUrl = emptyToNull(readLeaf(parser));
                        } else if (child.equals("createAccountUrl")) {
                            info.createAccountUrl = emptyToNull(readLeaf(parser));
                        } else {
                            skipTag(parser);
                        }
                    }
                } else if (name.equals("authToken")) {
                    // If the token element appears more than once, the last non-blank one wins.
                    info.authToken = emptyToNull(readLeaf(parser));
                } else {
                    skipTag(parser);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Bad project info: " + e.getMessage(), e);
        }
        // An empty project element gives a ProjectInfo with all defaults.
        return info;
    }

    /**
     * @return the token of the signed-in user, or null when the answer holds none.
     */
    public String parseSignIn(InputStream stream) throws IOException {
        // Stays null when there is no authToken element or its text is blank.
        String token = null;
        try {
            XmlPullParser parser = createParser(stream);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "signIn");
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("authToken")) {
                    token = emptyToNull(readLeaf(parser));
                } else {
                    skipTag(parser);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Bad sign-in answer: " + e.getMessage(), e);
        }
        return token;
    }

    public List<Entitlement> parseEntitlements(InputStream stream) throws IOException {
        List<Entitlement> entitlements = new ArrayList<Entitlement>();
        try {
            XmlPullParser parser = createParser(stream);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "entitlements");
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // Any sibling other than entitlement is skipped whole, with its children.
                if (!parser.getName().equals("entitlement")) {
                    skipTag(parser);
                    continue;
                }
                // An entitlement without productId is read through to its end tag but never added
                // (see the check below).
                String productId = getAttribute(parser, "productId", null);
                // Boolean.parseBoolean is true only for "true" in any letter case, so "yes", "1"
                // or a missing attribute all give false.
                boolean entitled = Boolean.parseBoolean(getAttribute(parser, "entitled", "false"));
                String signingKeyId = getAttribute(parser, "signingKeyId", null);
                String signature = null;
                String accessTicket = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    String child = parser.getName();
                    if (child.equals("signature")) {
                        signature = emptyToNull(readLeaf(parser));
                    } else if (child.equals("accessTicket")) {
                        accessTicket = emptyToNull(readLeaf(parser));
                    } else {
                        skipTag(parser);
                    }
                }
                // A product id is needed because it is the row's database key; signature and
                // accessTicket may stay null.
                if (productId != null) {
                    entitlements.add(new Entitlement(productId, entitled, signature, signingKeyId, accessTicket));
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Bad entitlements answer: " + e.getMessage(), e);
        }
        return entitlements;
    }

    /**
     * The trimmed text of a leaf element; the parser ends on its END_TAG.
     */
    private static String readLeaf(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText returns the text of a text-only element and leaves the parser on its END_TAG;
        // it throws if the element holds a child element.
        String text = parser.nextText();
        return text == null ? "" : text.trim();
    }

    /**
     * Example: "  " is trimmed by readLeaf to "" and comes back here as null.
     */
    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
