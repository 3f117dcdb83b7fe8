package com.cyviren.travelbrochures.articlemodel.parser;

import com.cyviren.travelbrochures.model.vo.DynamicContentManifestDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a content's manifest.xml (article or dynamic banner), served at the content's "folio"
 * href and stored as manifest.xml in the content root:
 *
 * <pre>
 * &lt;manifest&gt;
 *   &lt;index type="xml" href="article.xml"/&gt;      type "xml": article XML; "html": HTML index page
 *   &lt;overlays href="overlays.xml"/&gt;             optional
 *   &lt;resources&gt;
 *     &lt;resource href="article.xml" length="2048" md5="(hex md5 of the file)"/&gt;
 *     ...
 *   &lt;/resources&gt;
 * &lt;/manifest&gt;
 * </pre>
 *
 * Every href is relative to the content root (the manifest's folder on the server); the resources
 * list every file of the content, the index and overlays files included. Unknown elements are
 * skipped.
 */
@Singleton
public class DynamicContentManifestXmlReader extends BaseXmlParser {

	@Inject
	public DynamicContentManifestXmlReader() {
	}

	/**
	 * Reads and closes the stream.
	 */
	public DynamicContentManifestDescriptor readManifestXml(InputStream stream) throws ArticleReaderException {
		try {
			XmlPullParser parser = createParser(stream);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "manifest");

			DynamicContentManifestDescriptor manifest = new DynamicContentManifestDescriptor();
			manifest.resources = new LinkedHashMap<>();

			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();
				if ("index".equals(name)) {
					manifest.indexType = getAttribute(parser, "type", "xml");
					manifest.indexHRef = parser.getAttributeValue(null, "href");
					skipTag(parser);
				} else if ("overlays".equals(name)) {
					manifest.overlaysHRef = parser.getAttributeValue(null, "href");
					skipTag(parser);
				} else if ("resources".equals(name)) {
					while (parser.nextTag() != XmlPullParser.END_TAG) {
						if ("resource".equals(parser.getName())) {
							Resource resource = readResource(parser);
							manifest.resources.put(resource.href, resource);
						}
						skipTag(parser);
					}
				} else {
					skipTag(parser);
				}
			}

			if (manifest.indexHRef == null) {
				throw new ArticleReaderException("manifest.xml has no index href");
			}
			return manifest;
		} catch (XmlPullParserException | IOException e) {
			throw new ArticleReaderException("Failed to read manifest.xml", e);
		} finally {
			closeQuietly(stream);
		}
	}

	private static Resource readResource(XmlPullParser parser) throws ArticleReaderException {
		Resource resource = new Resource();
		resource.href = parser.getAttributeValue(null, "href");
		if (resource.href == null) {
			throw new ArticleReaderException("manifest.xml resource without href");
		}
		resource.md5 = parser.getAttributeValue(null, "md5");
		resource.length = getIntAttribute(parser, "length", 0);
		return resource;
	}

	static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
