/*
 * Fetches the viewer endpoint map from a configuration service and keeps it both in memory and in
 * a private SharedPreferences file. getEndpoints fetches only while the in-memory map is empty. On
 * failure it falls back to the stored copy through getCachedEndpoints, and rethrows only when no
 * stored copy exists. refreshEndpoints sends a GET with role=viewer, parses the XML reply with
 * ConfigurationParser, and passes the result to setEndpoints. setEndpoints replaces both the
 * memory map and the stored preferences when the content has changed.
 */
package com.cyviren.travelbrochures.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.cyviren.travelbrochures.utils.PerformanceLogger;
import com.cyviren.travelbrochures.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class ConfigurationService
{
    public static final String SHARED_PREFERENCES_NAME = "ConfigurationPrefs";
    @Inject
    HttpUtils _httpUtils;

    @Inject
    ConfigurationParser _configParser;

    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    /**
     * This starts as an empty ConcurrentHashMap, and setEndpoints later replaces it with the
     * parser's map. Callers receive whichever map is current when the method returns, not a copy.
     */
    private Map<String, String> _endpoints = new ConcurrentHashMap<String, String>();

    @Inject
    public ConfigurationService()
    {

    }

    public synchronized Map<String, String> getEndpoints(String serviceUrl) throws IOException
    {
        // Check to see if we have started up since last sending a request?
        if (_endpoints.isEmpty())
        {
            try
            {
                refreshEndpoints(serviceUrl);
            }
            catch (IOException ex)
            {
                // If we didn't start from fresh, return cached version, throw otherwise
                if (getCachedEndpoints().isEmpty())
                {
                    throw ex;
                }
            }
        }
        return _endpoints;
    }

    public Map<String, String> getCachedEndpoints()
    {
        if (_endpoints.isEmpty())
        {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Every stored entry was written by putString in setEndpoints, so the values are
            // expected to be strings. The cast itself is unchecked.
            Map<String, String> endpoints = (Map<String, String>)prefs.getAll();
            if (endpoints != null && !endpoints.isEmpty())
                 _endpoints.putAll(endpoints);
        }
        return _endpoints;
    }

    public synchronized void refreshEndpoints(String serviceUrl) throws IOException {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");

        if(MainApplication.isPerformance())
        {
            PerformanceLogger.startTimeStamp("CONFIG_REQUEST","Configuration request" + PerformanceLogger.URL +  serviceUrl);
        }

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new NameValuePair("role", "viewer"));

        // For a service URL S, the request goes to S followed by "/1?" and the encoded role=viewer
        // pair.
        Request request = OkHttp2Instrumentation.build(_httpUtils.createRequestBuilder().url(serviceUrl + "/1?" + _httpUtils.encodeUrlParameters(queryParams)).get());
        OkHttpClient httpClient = _httpUtils.getHttpClient();

        Call call = OkHttp2Instrumentation.newCall(httpClient, request);
        // execute blocks the calling thread until the reply arrives. Because this method is
        // synchronized, other getEndpoints and refreshEndpoints calls wait for it.
        Response response = call.execute();
        ResponseBody responseBody = response.body();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");

        if(MainApplication.isPerformance())
        {
            PerformanceLogger.endTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL +  serviceUrl);
        }

        try
        {
            // For an unsuccessful status, the body text becomes the IOException message, and the
            // finally block still closes the body.
            if(!response.isSuccessful())
                throw new IOException(responseBody.string());

            Map<String, String> endpoints = _configParser.parseViewerRoles(responseBody.byteStream());
            setEndpoints(endpoints);
        }
        finally
        {
            if(responseBody != null)
            {
                try {
                    responseBody.close();
                }
                catch (IOException ex)
                {
                    // Suppress
                }
            }
        }
    }


    // Save the dictionary of preferences to disk
    private synchronized void setEndpoints(Map<String, String> endpoints)
    {
        // Check to see if anything has changed
        if (endpoints == null || !endpoints.equals(_endpoints))
        {
            // We're about to save this data to disk, raise exceptions for the parameters so we're not
            // left to debug these issues later on.
            if (endpoints == null || endpoints.isEmpty())
            {
                // An empty reply throws only when the memory map already holds entries. When both
                // maps are empty they compare equal, so nothing is thrown or saved. The
                // IllegalArgumentException is not caught by getEndpoints.
                throw new IllegalArgumentException("Endpoints shouldn't be null");
            }
            // The memory map is replaced before the disk write, so readers see the new endpoints
            // immediately.
            _endpoints = endpoints;

            // Save the preferences
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Start fresh
            editor.clear();
            // Add our new preferences
            for (Map.Entry<String, String> pair: _endpoints.entrySet())
            {
                // The stored file is cleared first and then rewritten, so it ends up mirroring the
                // new map exactly, with stale keys removed.
                editor.putString(pair.getKey(), pair.getValue());
            }
            // apply updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            editor.apply();
        }
    }
}
