package com.cyviren.travelbrochures.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers shared by the pull parsers of XML documents. They are static so that static nested
 * parser classes can call them.
 */
public class BaseXmlParser {

	/** A pull parser over stream (encoding detected from the document), namespaces off. */
	protected static XmlPullParser createParser(InputStream stream) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(stream, null);
		return parser;
	}

	/** From the current START_TAG, skips through its matching END_TAG. */
	protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException("skipTag must start on a START_TAG");
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_DOCUMENT:
					throw new XmlPullParserException("Unexpected end of document", parser, null);
				default:
					break;
			}
		}
	}

	/**
	 * From the current START_TAG, reads the text that follows. For a leaf element the parser ends
	 * on its END_TAG; when a child element follows the text, it ends on that child's START_TAG (the
	 * text is then whitespace). An empty element gives "", and so does any failure.
	 */
	protected static String readXmlTextNoFail(XmlPullParser parser) {
		try {
			int eventType = parser.next();
			if (eventType == XmlPullParser.TEXT) {
				String text = parser.getText();
				parser.nextTag();
				return text == null ? "" : text;
			}
			return "";
		} catch (XmlPullParserException | IOException e) {
			return "";
		}
	}

	/** The attribute's value, or defaultValue when absent. */
	protected static String getAttribute(XmlPullParser parser, String name, String defaultValue) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? defaultValue : value;
	}

	/** The attribute as an int, or defaultValue when absent or not a number. */
	protected static int getIntAttribute(XmlPullParser parser, String name, int defaultValue) {
		String value = parser.getAttributeValue(null, name);
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// fall through to the default
			}
		}
		return defaultValue;
	}

	/** The attribute as a float, or defaultValue when absent or not a number. */
	protected static float getFloatAttribute(XmlPullParser parser, String name, float defaultValue) {
		String value = parser.getAttributeValue(null, name);
		if (value != null) {
			try {
				return Float.parseFloat(value.trim());
			} catch (NumberFormatException e) {
				// fall through to the default
			}
		}
		return defaultValue;
	}

	/** "true" (any case) gives true, "false" false; absent or other text gives defaultValue. */
	protected static boolean getBooleanAttribute(XmlPullParser parser, String name, boolean defaultValue) {
		String value = parser.getAttributeValue(null, name);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}
}
