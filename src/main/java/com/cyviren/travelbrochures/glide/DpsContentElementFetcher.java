/*
 * Loads a content element's thumbnail as a byte stream for Glide: it turns the element's thumbnail
 * path into a delivery URL with SettingsService and hands the download to a DpsOkHttpFetcher it
 * creates for each load. That inner fetcher sits in a volatile field so cancel() and cleanup(),
 * which can run on another thread, reach the same request. A cancel flag set before the inner
 * fetcher exists makes loadData return null instead of starting the download.
 */
package com.cyviren.travelbrochures.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.squareup.okhttp.OkHttpClient;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.model.ContentElement;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide fetcher for the thumbnail of a content element, loaded from the delivery server.
 */
public class DpsContentElementFetcher implements DataFetcher<InputStream> {

    private final ContentElement<?> _contentElement;
    private final SettingsService _settingsService;
    private final OkHttpClient _client;
    private volatile DpsOkHttpFetcher _fetcher = null;
    private volatile boolean _cancelled = false;

    public DpsContentElementFetcher(ContentElement<?> contentElement, SettingsService settingsService, OkHttpClient client) {
        _contentElement = contentElement;
        _settingsService = settingsService;
        _client = client;
    }

    /**
     * Runs on Glide's thread, where waiting for the delivery endpoint is fine.
     */
    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // A null path means the element has no thumbnail; throwing makes Glide report a failed
        // load instead of requesting a URL.
        String href = _contentElement.getThumbnailHref();
        if (href == null) {
            throw new FileNotFoundException("No thumbnail for " + _contentElement.getId());
        }
        DpsOkHttpFetcher fetcher = new DpsOkHttpFetcher(_client, new GlideUrl(_settingsService.createDeliveryUrl(href)));
        // The fetcher is published before the cancel check, so a cancel that lands after the check
        // still finds it and cancels its call, and a cancel before the check is caught by the
        // flag.
        _fetcher = fetcher;
        if (_cancelled) {
            return null;
        }
        return fetcher.loadData(priority);
    }

    @Override
    public void cleanup() {
        DpsOkHttpFetcher fetcher = _fetcher;
        if (fetcher != null) {
            fetcher.cleanup();
        }
    }

    /**
     * The element and its thumbnail path, so a new thumbnail gets a new cache entry.
     */
    @Override
    public String getId() {
        // For element "a1" with path "thumb.jpg" the id is "a1#thumb.jpg"; a null path gives
        // "a1#null".
        return _contentElement.getId() + "#" + _contentElement.getThumbnailHref();
    }

    @Override
    public void cancel() {
        _cancelled = true;
        DpsOkHttpFetcher fetcher = _fetcher;
        if (fetcher != null) {
            fetcher.cancel();
        }
    }
}
