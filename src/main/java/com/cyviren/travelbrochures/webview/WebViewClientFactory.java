package com.cyviren.travelbrochures.webview;

import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.SharedResource;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the page clients of the in-app browser.
 */
@Singleton
public class WebViewClientFactory {

    @Inject
    public WebViewClientFactory() {
    }

    /**
     * @param contentElement the content the page was opened from, may be null
     * @param sharedResources its shared resources by name, may be null
     */
    public InAppBrowserClient createInAppBrowserClient(ContentElement contentElement, Map<String, SharedResource> sharedResources) {
        return new InAppBrowserClient(contentElement, sharedResources);
    }
}
