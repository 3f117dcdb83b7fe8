package com.cyviren.travelbrochures.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parser of the articles JSON read by DownloadAndParseArticlesJsonOperation. Nothing in the app
 * reads that document yet, so no format is defined.
 */
@Singleton
public class ArticlesJsonParser {
	@Inject
	public ArticlesJsonParser() {
	}
}
