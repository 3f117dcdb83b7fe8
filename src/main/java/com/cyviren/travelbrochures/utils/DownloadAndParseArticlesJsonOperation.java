package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

import javax.inject.Inject;

/**
 * Downloads and parses the articles JSON. Built by OperationFactory, which only injects it.
 */
public class DownloadAndParseArticlesJsonOperation extends Operation<OperationProgress> {
	@Inject ArticlesJsonParser _articlesJsonParser;

	public DownloadAndParseArticlesJsonOperation() {
		super(false);
	}

	@Override
	protected void doWork() throws Throwable {
		throw new UnsupportedOperationException("Not yet: articles JSON (no caller reads it)");
	}

	@Override
	public String getThreadDescription() {
		return "DownloadAndParseArticlesJson";
	}
}
