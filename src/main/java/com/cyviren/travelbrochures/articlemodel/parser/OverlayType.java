package com.cyviren.travelbrochures.articlemodel.parser;

/**
 * Overlay kinds as named by the "type" attribute of an overlay in the overlays XML. APPLICATION is
 * no overlay: it marks links opened by the app itself (analytics). toString gives the XML name.
 */
public enum OverlayType {
	IMAGE("image"),
	SLIDESHOW("slideshow"),
	BUTTON("button"),
	HYPERLINK("hyperlink"),
	VIDEO("video"),
	AUDIO("audio"),
	IMAGE_SEQUENCE("imageSequence"),
	IMAGE_PAN("imagePan"),
	SCROLLABLE_FRAME("scrollableFrame"),
	WEBVIEW("webview"),
	APPLICATION("application");

	private final String _value;

	OverlayType(String value) {
		_value = value;
	}

	/** The type for an XML name, or null. */
	public static OverlayType parse(String value) {
		for (OverlayType type : values()) {
			if (type._value.equals(value)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return _value;
	}
}
