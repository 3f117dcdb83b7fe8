package com.cyviren.travelbrochures.collectionview.controller;

import android.net.Uri;

import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.vo.DynamicContentManifestDescriptor;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Rules about articles and other dynamic content: their kind and when they need refreshing.
 */
@Singleton
public class ArticleViewUtils {

    @Inject
    public ArticleViewUtils() {
    }

    /**
     * True when the content's manifest says its index is an HTML file.
     */
    public boolean isJupiterHtmlArticle(DynamicContent dynamicContent) {
        DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
        return manifest != null && manifest.isHtmlIndexType();
    }

    public boolean isHtmlArticle(DynamicContent dynamicContent) {
        return isJupiterHtmlArticle(dynamicContent);
    }

    /**
     * The installed HTML index file of the content, or null while its manifest is not parsed.
     */
    public Uri getDynamicContentHtmlUri(DynamicContent dynamicContent) {
        DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
        if (manifest == null || manifest.indexHRef == null) {
            return null;
        }
        return Uri.fromFile(new File(dynamicContent.getRoot(), manifest.indexHRef));
    }

    /**
     * A shell knows only its reference, so its metadata must be fetched first.
     */
    public boolean needsRefresh(DynamicContent dynamicContent) {
        return dynamicContent.isShell();
    }

    public boolean needsUpdateOperation(Article article, Collection collection) {
        throw new UnsupportedOperationException("Not yet: article pipeline (update rule)");
    }

    public boolean needsSynchronousEntitlementRefresh(Collection collection, Article article) {
        throw new UnsupportedOperationException("Not yet: sign-in/paywall (entitlement refresh rule)");
    }

    public boolean needsEntitlementRefresh(Collection collection) {
        throw new UnsupportedOperationException("Not yet: sign-in/paywall (entitlement refresh rule)");
    }

    public boolean needsEntitlementRefresh(DynamicContent dynamicContent) {
        throw new UnsupportedOperationException("Not yet: sign-in/paywall (entitlement refresh rule)");
    }
}
