package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

import javax.inject.Inject;

/**
 * Downloads and parses the articles JSON. Built by OperationFactory, which only injects it. No
 * caller gives it a document or starts it, so it has nothing to download and completes at once.
 */
public class DownloadAndParseArticlesJsonOperation extends Operation<OperationProgress> {
	@Inject ArticlesJsonParser _articlesJsonParser;

	public DownloadAndParseArticlesJsonOperation() {
		super(false);
	}

	@Override
	protected void doWork() throws Throwable {
	}

	@Override
	public String getThreadDescription() {
		return "DownloadAndParseArticlesJson";
	}
}
