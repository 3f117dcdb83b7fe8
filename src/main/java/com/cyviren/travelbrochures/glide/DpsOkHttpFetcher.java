/*
 * Downloads a GlideUrl with OkHttp and gives Glide the response body as a stream. loadData runs
 * the call synchronously on Glide's thread; cleanup() closes the body once Glide has read it;
 * cancel() aborts the call from another thread through the volatile call field.
 */
package com.cyviren.travelbrochures.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Glide fetcher that loads an image URL through the app's OkHttp client.
 */
public class DpsOkHttpFetcher implements DataFetcher<InputStream> {

    private final OkHttpClient _client;
    private final GlideUrl _url;
    private volatile Call _call = null;
    private ResponseBody _responseBody = null;

    public DpsOkHttpFetcher(OkHttpClient client, GlideUrl url) {
        _client = client;
        _url = url;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder builder = new Request.Builder().url(_url.toStringUrl());
        // Every header Glide attached to the URL is copied onto the request.
        for (Map.Entry<String, String> header : _url.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        _call = _client.newCall(builder.build());
        // Blocks until the response headers arrive; a call cancelled meanwhile makes this throw an
        // IOException.
        Response response = _call.execute();
        // The body is kept before the status check so cleanup() can close it even when a
        // non-success response throws below.
        _responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }
        return _responseBody.byteStream();
    }

    @Override
    public void cleanup() {
        if (_responseBody != null) {
            try {
                _responseBody.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }

    @Override
    public String getId() {
        // Glide's own cache key for the URL, so equal URLs share cache entries.
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
        Call call = _call;
        if (call != null) {
            call.cancel();
        }
    }
}
