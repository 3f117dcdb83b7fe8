package com.cyviren.travelbrochures.articlemodel.parser;

/**
 * A manifest or article document could not be read or is not in the expected format.
 */
public class ArticleReaderException extends Exception {
	public ArticleReaderException(String message) {
		super(message);
	}

	public ArticleReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
