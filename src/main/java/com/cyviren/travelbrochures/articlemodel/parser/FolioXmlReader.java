package com.cyviren.travelbrochures.articlemodel.parser;

import com.cyviren.travelbrochures.model.vo.ArticleDescriptor;
import com.cyviren.travelbrochures.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Folio.xml of a legacy-format article (stored as Folio.xml in the content root). It
 * holds the article and its overlays in one document, in the syntax of ArticleXmlReader:
 *
 * <pre>
 * &lt;folio width="1024" height="768" fitToScreen="true" smoothScrolling="false"&gt;
 *   &lt;tiles&gt; ...tile elements as in the article XML... &lt;/tiles&gt;
 *   &lt;overlays&gt; ...overlay elements as in the overlays XML... &lt;/overlays&gt;   optional
 * &lt;/folio&gt;
 * </pre>
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser {

	@Inject
	public FolioXmlReader() {
	}

	/**
	 * Reads and closes the stream.
	 * @param root the content root, where the hrefs are resolved
	 * @param ignoreOverlays true to read the tiles only
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream folioXml, File root, boolean ignoreOverlays)
			throws ArticleReaderException {
		try {
			ArticleDescriptor descriptor = new ArticleDescriptor();
			descriptor.isLegacyFolioFormat = true;
			descriptor.tiles = new ArrayList<>();
			descriptor.overlays = new ArrayList<>();

			XmlPullParser parser = createParser(folioXml);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");
			ArticleXmlReader.readArticleAttributes(parser, descriptor);
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();
				if ("tiles".equals(name)) {
					ArticleXmlReader.readTiles(parser, root, descriptor.tiles);
				} else if ("overlays".equals(name) && !ignoreOverlays) {
					ArticleXmlReader.readOverlays(parser, root, descriptor.overlays);
				} else {
					skipTag(parser);
				}
			}
			return descriptor;
		} catch (XmlPullParserException | IOException e) {
			throw new ArticleReaderException("Failed to read Folio.xml", e);
		} finally {
			DynamicContentManifestXmlReader.closeQuietly(folioXml);
		}
	}
}
