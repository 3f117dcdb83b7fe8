package com.cyviren.travelbrochures.collectionview.controller;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import com.cyviren.travelbrochures.collectionview.CollectionActivity;

import java.io.Serializable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the collection view's targets from intents.
 */
@Singleton
public class CollectionViewUtils {

    /** Intent extra holding a navto link to open (for example from a push notification). */
    public static final String EXTRA_NAVTO = "navTo";
    /** Intent extra and fragment argument holding a LoadAt. */
    public static final String EXTRA_LOAD_AT = "load_at";

    /** Filled by the module's static injection. */
    @Inject
    static Context _appContext;

    @Inject
    public CollectionViewUtils() {
    }

    /**
     * An intent that brings the collection activity forward and opens the given navto link (for
     * example from a notification).
     */
    public static Intent createNavToIntent(String navTo) {
        Intent intent = new Intent(_appContext, CollectionActivity.class);
        intent.putExtra(EXTRA_NAVTO, navTo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * The navto link carried by the intent, or null.
     */
    public String getNavToFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(EXTRA_NAVTO);
    }

    /**
     * What the intent asks to open: its "load_at" extra, or for a search intent the search
     * results for its query. Null when the intent names nothing.
     */
    public LoadAt getLoadAtFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Serializable loadAt = intent.getSerializableExtra(EXTRA_LOAD_AT);
        if (loadAt instanceof LoadAt) {
            return (LoadAt) loadAt;
        }
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            return new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, null, query, null, null, null);
        }
        return null;
    }
}
