package com.cyviren.travelbrochures.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.articlemodel.AudioOverlay;
import com.cyviren.travelbrochures.articlemodel.ButtonOverlay;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.articlemodel.HyperlinkOverlay;
import com.cyviren.travelbrochures.articlemodel.ImageOverlay;
import com.cyviren.travelbrochures.articlemodel.ImagePanOverlay;
import com.cyviren.travelbrochures.articlemodel.ImageSequenceOverlay;
import com.cyviren.travelbrochures.articlemodel.MultiStateOverlay;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.articlemodel.PdfAsset;
import com.cyviren.travelbrochures.articlemodel.RasterAsset;
import com.cyviren.travelbrochures.articlemodel.ScrollableFrameOverlay;
import com.cyviren.travelbrochures.articlemodel.VideoOverlay;
import com.cyviren.travelbrochures.articlemodel.WebviewOverlay;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Tile;
import com.cyviren.travelbrochures.model.vo.ArticleDescriptor;
import com.cyviren.travelbrochures.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an article's index XML (the manifest's index href) and its overlays XML (the manifest's
 * overlays href). Every href is relative to the content root; "x", "y", "width", "height" are
 * ints in article units; booleans are "true" / "false"; times are seconds.
 *
 * Article XML:
 * <pre>
 * &lt;article width="1024" height="768" fitToScreen="true" smoothScrolling="false"&gt;
 *   &lt;tiles&gt;                                 one tile per page, in reading order
 *     &lt;tile&gt;
 *       &lt;thumbnail href="thumbs/1.jpg" width="256" height="192"/&gt;      optional
 *       &lt;content href="article.pdf" page="0" width="1024" height="768"/&gt;
 *     &lt;/tile&gt;
 *   &lt;/tiles&gt;
 * &lt;/article&gt;
 * </pre>
 * A content or thumbnail is a PDF page (page index "page", default 0) when its href ends in
 * ".pdf" or its "type" is "application/pdf"; otherwise an image.
 *
 * Overlays XML: &lt;overlays&gt; holding &lt;overlay type=".." id=".." x y width height ...&gt;
 * elements, by type (see OverlayType for the names):
 * <pre>
 * image:           &lt;asset href/&gt;, &lt;thumbnail href/&gt; (optional)
 * hyperlink:       url, openInApp, upState (href), downState (href)
 * slideshow:       initialState, autoStart, autoStartDelay, interval, loop, crossfade,
 *                  tapToPlayPause; children &lt;state id=".."&gt; holding overlays
 * button:          &lt;normal href/&gt;, &lt;down href/&gt;, &lt;selected href/&gt;,
 *                  &lt;action type=".." target=".." state=".." url=".."/&gt; (see ButtonOverlay.Action)
 * scrollableFrame: contentWidth, contentHeight, scrollDirection (horizontal | vertical | both),
 *                  initialOffsetX, initialOffsetY; child overlays (bounds relative to the content)
 * video:           href (local file) or url (remote), autoStart, autoStartDelay, showControls,
 *                  playInline, loop; &lt;poster href/&gt; (optional)
 * audio:           href, autoStart, autoStartDelay, loop; &lt;play href/&gt;..., &lt;pause href/&gt;...
 * imageSequence:   fps, autoStart, autoStartDelay, loop, tapToPlayPause, playInReverse;
 *                  &lt;image href/&gt;... in order
 * imagePan:        viewportX, viewportY, viewportWidth, viewportHeight; &lt;asset href/&gt;
 * webview:         href (local file) or url (remote), autoStart, autoStartDelay, transparent,
 *                  scaleToFit, userInteraction
 * </pre>
 * Assets take optional "width" / "height". Overlays of unknown type and unknown elements are
 * skipped.
 */
@Singleton
public class ArticleXmlReader extends BaseXmlParser {

	@Inject
	public ArticleXmlReader() {
	}

	/**
	 * Reads and closes both streams.
	 * @param overlaysXml null when the article has no overlays file
	 * @param root the content root, where the hrefs are resolved
	 * @param ignoreOverlays true to read the tiles only
	 */
	public ArticleDescriptor readArticleXml(Article article, InputStream articleXml, InputStream overlaysXml, File root,
			boolean ignoreOverlays) throws ArticleReaderException {
		try {
			ArticleDescriptor descriptor = new ArticleDescriptor();
			XmlPullParser parser = createParser(articleXml);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "article");
			readArticleAttributes(parser, descriptor);
			descriptor.tiles = new ArrayList<>();
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				if ("tiles".equals(parser.getName())) {
					readTiles(parser, root, descriptor.tiles);
				} else {
					skipTag(parser);
				}
			}

			descriptor.overlays = new ArrayList<>();
			if (overlaysXml != null && !ignoreOverlays) {
				parser = createParser(overlaysXml);
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "overlays");
				readOverlays(parser, root, descriptor.overlays);
			}
			DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Read %d tiles and %d overlays for %s", descriptor.tiles.size(),
					descriptor.overlays.size(), DpsLog.getName(article));
			return descriptor;
		} catch (XmlPullParserException | IOException e) {
			throw new ArticleReaderException("Failed to read the article XML", e);
		} finally {
			DynamicContentManifestXmlReader.closeQuietly(articleXml);
			DynamicContentManifestXmlReader.closeQuietly(overlaysXml);
		}
	}

	/** Reads the layout attributes of an article (or folio) root element. */
	static void readArticleAttributes(XmlPullParser parser, ArticleDescriptor descriptor) {
		int width = getIntAttribute(parser, "width", -1);
		int height = getIntAttribute(parser, "height", -1);
		if (width >= 0 && height >= 0) {
			descriptor.targetDimension = new Dimension(width, height);
		}
		descriptor.isFitToScreen = getBooleanAttribute(parser, "fitToScreen", false);
		descriptor.isSmoothScrolling = getBooleanAttribute(parser, "smoothScrolling", false);
	}

	/** From the &lt;tiles&gt; start tag through its end tag. */
	static void readTiles(XmlPullParser parser, File root, List<Tile> tiles) throws XmlPullParserException, IOException,
			ArticleReaderException {
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if (!"tile".equals(parser.getName())) {
				skipTag(parser);
				continue;
			}
			Tile tile = new Tile();
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();
				if ("thumbnail".equals(name)) {
					tile.browseThumbnail = readAsset(parser, root);
				} else if ("content".equals(name)) {
					tile.content = readAsset(parser, root);
				}
				skipTag(parser);
			}
			if (tile.content == null) {
				throw new ArticleReaderException("Tile without content");
			}
			tiles.add(tile);
		}
	}

	/** From an &lt;overlays&gt; start tag (or any element holding overlays) through its end tag. */
	static void readOverlays(XmlPullParser parser, File root, List<Overlay> overlays) throws XmlPullParserException,
			IOException, ArticleReaderException {
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if (!"overlay".equals(parser.getName())) {
				skipTag(parser);
				continue;
			}
			Overlay overlay = readOverlay(parser, root);
			if (overlay != null) {
				overlays.add(overlay);
			}
		}
	}

	/** From an &lt;overlay&gt; start tag through its end tag; null for an unknown type. */
	private static Overlay readOverlay(XmlPullParser parser, File root) throws XmlPullParserException, IOException,
			ArticleReaderException {
		String typeName = parser.getAttributeValue(null, "type");
		OverlayType type = OverlayType.parse(typeName);
		if (type == null || type == OverlayType.APPLICATION) {
			DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, "Skipping overlay of unknown type %s", typeName);
			skipTag(parser);
			return null;
		}

		Overlay overlay;
		switch (type) {
			case IMAGE:
				overlay = readImageOverlay(parser, root);
				break;
			case HYPERLINK:
				overlay = readHyperlinkOverlay(parser);
				break;
			case SLIDESHOW:
				overlay = readMultiStateOverlay(parser, root);
				break;
			case BUTTON:
				overlay = readButtonOverlay(parser, root);
				break;
			case SCROLLABLE_FRAME:
				overlay = readScrollableFrameOverlay(parser, root);
				break;
			case VIDEO:
				overlay = readVideoOverlay(parser, root);
				break;
			case AUDIO:
				overlay = readAudioOverlay(parser, root);
				break;
			case IMAGE_SEQUENCE:
				overlay = readImageSequenceOverlay(parser, root);
				break;
			case IMAGE_PAN:
				overlay = readImagePanOverlay(parser, root);
				break;
			case WEBVIEW:
				overlay = readWebviewOverlay(parser, root);
				break;
			default:
				throw new IllegalStateException("Unhandled overlay type " + type);
		}
		return overlay;
	}

	/** Sets the attributes every overlay has. Call while on the overlay's start tag. */
	private static <T extends Overlay> T init(T overlay, XmlPullParser parser, OverlayType type) {
		overlay.type = type;
		overlay.id = parser.getAttributeValue(null, "id");
		int x = getIntAttribute(parser, "x", 0);
		int y = getIntAttribute(parser, "y", 0);
		overlay.bounds = new Rect(x, y, x + getIntAttribute(parser, "width", 0), y + getIntAttribute(parser, "height", 0));
		return overlay;
	}

	private static ImageOverlay readImageOverlay(XmlPullParser parser, File root) throws XmlPullParserException,
			IOException, ArticleReaderException {
		ImageOverlay overlay = init(new ImageOverlay(), parser, OverlayType.IMAGE);
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			if ("asset".equals(name)) {
				overlay.asset = readAsset(parser, root);
			} else if ("thumbnail".equals(name)) {
				overlay.thumbnail = readAsset(parser, root);
			}
			skipTag(parser);
		}
		return overlay;
	}

	private static HyperlinkOverlay readHyperlinkOverlay(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		HyperlinkOverlay overlay = init(new HyperlinkOverlay(), parser, OverlayType.HYPERLINK);
		overlay.url = parser.getAttributeValue(null, "url");
		overlay.openInApp = getBooleanAttribute(parser, "openInApp", false);
		overlay.upStateAssetSource = parser.getAttributeValue(null, "upState");
		overlay.downStateAssetSource = parser.getAttributeValue(null, "downState");
		skipTag(parser);
		return overlay;
	}

	private static MultiStateOverlay readMultiStateOverlay(XmlPullParser parser, File root)
			throws XmlPullParserException, IOException, ArticleReaderException {
		MultiStateOverlay overlay = init(new MultiStateOverlay(), parser, OverlayType.SLIDESHOW);
		overlay.initialStateId = parser.getAttributeValue(null, "initialState");
		overlay.autoStart = getBooleanAttribute(parser, "autoStart", false);
		overlay.autoStartDelay = getFloatAttribute(parser, "autoStartDelay", 0f);
		overlay.interval = getFloatAttribute(parser, "interval", 2f);
		overlay.loop = getBooleanAttribute(parser, "loop", false);
		overlay.crossfade = getBooleanAttribute(parser, "crossfade", false);
		overlay.tapToPlayPause = getBooleanAttribute(parser, "tapToPlayPause", false);
		overlay.states = new LinkedHashMap<>();
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if (!"state".equals(parser.getName())) {
				skipTag(parser);
				continue;
			}
			MultiStateOverlay.State state = new MultiStateOverlay.State();
			state.id = parser.getAttributeValue(null, "id");
			if (state.id == null) {
				state.id = Integer.toString(overlay.states.size());
			}
			state.children = new ArrayList<>();
			readOverlays(parser, root, state.children);
			overlay.states.put(state.id, state);
		}
		if (overlay.initialStateId == null && !overlay.states.isEmpty()) {
			overlay.initialStateId = overlay.states.keySet().iterator().next();
		}
		return overlay;
	}

	private static ButtonOverlay readButtonOverlay(XmlPullParser parser, File root) throws XmlPullParserException,
			IOException, ArticleReaderException {
		ButtonOverlay overlay = init(new ButtonOverlay(), parser, OverlayType.BUTTON);
		overlay.actions = new ArrayList<>();
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			if ("normal".equals(name)) {
				overlay.normalAsset = readAsset(parser, root);
			} else if ("down".equals(name)) {
				overlay.downAsset = readAsset(parser, root);
			} else if ("selected".equals(name)) {
				overlay.selectedAsset = readAsset(parser, root);
			} else if ("action".equals(name)) {
				ButtonOverlay.Action action = new ButtonOverlay.Action();
				action.type = parser.getAttributeValue(null, "type");
				action.targetId = parser.getAttributeValue(null, "target");
				action.stateId = parser.getAttributeValue(null, "state");
				action.url = parser.getAttributeValue(null, "url");
				if (action.type != null) {
					overlay.actions.add(action);
				}
			}
			skipTag(parser);
		}
		return overlay;
	}

	private static ScrollableFrameOverlay readScrollableFrameOverlay(XmlPullParser parser, File root)
			throws XmlPullParserException, IOException, ArticleReaderException {
		ScrollableFrameOverlay overlay = init(new ScrollableFrameOverlay(), parser, OverlayType.SCROLLABLE_FRAME);
		overlay.contentSize = new Dimension(getIntAttribute(parser, "contentWidth", overlay.bounds.width()),
				getIntAttribute(parser, "contentHeight", overlay.bounds.height()));
		overlay.scrollDirection = getAttribute(parser, "scrollDirection", "both");
		overlay.initialOffsetX = getIntAttribute(parser, "initialOffsetX", 0);
		overlay.initialOffsetY = getIntAttribute(parser, "initialOffsetY", 0);
		overlay.children = new ArrayList<>();
		readOverlays(parser, root, overlay.children);
		return overlay;
	}

	private static VideoOverlay readVideoOverlay(XmlPullParser parser, File root) throws XmlPullParserException,
			IOException, ArticleReaderException {
		VideoOverlay overlay = init(new VideoOverlay(), parser, OverlayType.VIDEO);
		overlay.source = parser.getAttributeValue(null, "href");
		overlay.uri = resolve(root, overlay.source, parser.getAttributeValue(null, "url"));
		overlay.autoStart = getBooleanAttribute(parser, "autoStart", false);
		overlay.autoStartDelay = getFloatAttribute(parser, "autoStartDelay", 0f);
		overlay.showControls = getBooleanAttribute(parser, "showControls", true);
		overlay.playInline = getBooleanAttribute(parser, "playInline", true);
		overlay.loop = getBooleanAttribute(parser, "loop", false);
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if ("poster".equals(parser.getName())) {
				overlay.posterImage = readAsset(parser, root);
			}
			skipTag(parser);
		}
		if (overlay.uri == null) {
			throw new ArticleReaderException("Video overlay " + overlay.id + " without href or url");
		}
		return overlay;
	}

	private static AudioOverlay readAudioOverlay(XmlPullParser parser, File root) throws XmlPullParserException,
			IOException, ArticleReaderException {
		AudioOverlay overlay = init(new AudioOverlay(), parser, OverlayType.AUDIO);
		overlay.source = parser.getAttributeValue(null, "href");
		overlay.uri = resolve(root, overlay.source, null);
		overlay.autoStart = getBooleanAttribute(parser, "autoStart", false);
		overlay.autoStartDelay = getFloatAttribute(parser, "autoStartDelay", 0f);
		overlay.loop = getBooleanAttribute(parser, "loop", false);
		overlay.playAssets = new ArrayList<>();
		overlay.pauseAssets = new ArrayList<>();
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			if ("play".equals(name)) {
				overlay.playAssets.add(readAsset(parser, root));
			} else if ("pause".equals(name)) {
				overlay.pauseAssets.add(readAsset(parser, root));
			}
			skipTag(parser);
		}
		if (overlay.uri == null) {
			throw new ArticleReaderException("Audio overlay " + overlay.id + " without href");
		}
		return overlay;
	}

	private static ImageSequenceOverlay readImageSequenceOverlay(XmlPullParser parser, File root)
			throws XmlPullParserException, IOException, ArticleReaderException {
		ImageSequenceOverlay overlay = init(new ImageSequenceOverlay(), parser, OverlayType.IMAGE_SEQUENCE);
		overlay.fps = getFloatAttribute(parser, "fps", 12f);
		overlay.autoStart = getBooleanAttribute(parser, "autoStart", false);
		overlay.autoStartDelay = getFloatAttribute(parser, "autoStartDelay", 0f);
		overlay.loop = getBooleanAttribute(parser, "loop", false);
		overlay.tapToPlayPause = getBooleanAttribute(parser, "tapToPlayPause", false);
		overlay.playInReverse = getBooleanAttribute(parser, "playInReverse", false);
		overlay.assets = new ArrayList<>();
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if ("image".equals(parser.getName())) {
				overlay.assets.add(readAsset(parser, root));
			}
			skipTag(parser);
		}
		return overlay;
	}

	private static ImagePanOverlay readImagePanOverlay(XmlPullParser parser, File root) throws XmlPullParserException,
			IOException, ArticleReaderException {
		ImagePanOverlay overlay = init(new ImagePanOverlay(), parser, OverlayType.IMAGE_PAN);
		int viewportWidth = getIntAttribute(parser, "viewportWidth", -1);
		int viewportHeight = getIntAttribute(parser, "viewportHeight", -1);
		if (viewportWidth > 0 && viewportHeight > 0) {
			int x = getIntAttribute(parser, "viewportX", 0);
			int y = getIntAttribute(parser, "viewportY", 0);
			overlay.viewport = new Rect(x, y, x + viewportWidth, y + viewportHeight);
		}
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if ("asset".equals(parser.getName())) {
				overlay.asset = readAsset(parser, root);
			}
			skipTag(parser);
		}
		return overlay;
	}

	private static WebviewOverlay readWebviewOverlay(XmlPullParser parser, File root) throws XmlPullParserException,
			IOException, ArticleReaderException {
		WebviewOverlay overlay = init(new WebviewOverlay(), parser, OverlayType.WEBVIEW);
		overlay.uri = resolve(root, parser.getAttributeValue(null, "href"), parser.getAttributeValue(null, "url"));
		overlay.autoStart = getBooleanAttribute(parser, "autoStart", true);
		overlay.autoStartDelay = getFloatAttribute(parser, "autoStartDelay", 0f);
		overlay.transparentBackground = getBooleanAttribute(parser, "transparent", false);
		overlay.scaleToFit = getBooleanAttribute(parser, "scaleToFit", false);
		overlay.allowUserInteraction = getBooleanAttribute(parser, "userInteraction", true);
		skipTag(parser);
		if (overlay.uri == null) {
			throw new ArticleReaderException("Web overlay " + overlay.id + " without href or url");
		}
		return overlay;
	}

	/**
	 * Reads the asset of the current element (attributes "href", "type", "page", "width",
	 * "height"); the parser stays on its start tag.
	 */
	static Asset readAsset(XmlPullParser parser, File root) throws ArticleReaderException {
		String href = parser.getAttributeValue(null, "href");
		if (href == null) {
			throw new ArticleReaderException("<" + parser.getName() + "> without href");
		}
		Asset asset;
		if (href.toLowerCase().endsWith(".pdf") || "application/pdf".equals(parser.getAttributeValue(null, "type"))) {
			PdfAsset pdfAsset = new PdfAsset();
			pdfAsset.pageIndex = getIntAttribute(parser, "page", 0);
			asset = pdfAsset;
		} else {
			asset = new RasterAsset();
		}
		asset.source = href;
		asset.uri = resolve(root, href, null);
		int width = getIntAttribute(parser, "width", -1);
		int height = getIntAttribute(parser, "height", -1);
		if (width >= 0 && height >= 0) {
			asset.size = new Dimension(width, height);
		}
		return asset;
	}

	/** The file uri of href under root, else the parsed url, else null. */
	private static Uri resolve(File root, String href, String url) {
		if (href != null) {
			return Uri.fromFile(new File(root, href));
		}
		return url == null ? null : Uri.parse(url);
	}
}
