package com.cyviren.travelbrochures.articlemodel.parser;

import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a manifest.json, stored as manifest.json in the root of a content (served at the content's
 * "contentUrl" href) or of a shared resource (served at its self href, a folder ending in "/"):
 *
 * <pre>
 * {
 *   "resources": [                  files of a shared resource; hrefs from the delivery root,
 *     {"href": "/publication/p/sharedResource/fonts/v1/fonts.css",     each starting with the
 *      "md5": "(hex md5)", "length": 1234}, ...                        shared resource's href
 *   ],
 *   "sharedResources": [            shared resources a content uses: href of each one's
 *     {"href": "/publication/p/sharedResource/fonts"}, ...            delivery document
 *   ]                               ({"href": ..., "latest": ...}, read by ManifestJsonParseOperation)
 * }
 * </pre>
 *
 * Either array may be absent.
 */
@Singleton
public class ManifestJsonReader {
	@Inject ManifestJsonParser _parser;

	@Inject
	public ManifestJsonReader() {
	}

	/**
	 * Reads and closes the stream.
	 */
	public ManifestJsonDescriptor readManifestJson(InputStream stream) throws ArticleReaderException {
		try {
			return _parser.parse(stream);
		} catch (IOException e) {
			throw new ArticleReaderException("Failed to read manifest.json", e);
		} finally {
			DynamicContentManifestXmlReader.closeQuietly(stream);
		}
	}
}
