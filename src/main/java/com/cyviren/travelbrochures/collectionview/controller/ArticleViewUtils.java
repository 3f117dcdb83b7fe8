package com.cyviren.travelbrochures.collectionview.controller;

import android.net.Uri;

import com.cyviren.travelbrochures.entitlement.Entitlement;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.model.vo.DynamicContentManifestDescriptor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Rules about articles and other dynamic content: their kind and when they need refreshing.
 */
@Singleton
public class ArticleViewUtils {

    @Inject
    EntitlementService _entitlementService;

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

    /**
     * True when a step of the article's update (DynamicContentUpdateOperationList) has work to do:
     * the metadata refresh or one of the entitlement refreshes.
     */
    public boolean needsUpdateOperation(Article article, Collection collection) {
        return needsRefresh(article) || needsSynchronousEntitlementRefresh(collection, article)
                || (needsEntitlementRefresh(collection) && needsEntitlementRefresh(article));
    }

    /**
     * A protected article in a collection with products of its own is only opened after the
     * service was asked again about the collection's products, unless one of them is held.
     */
    public boolean needsSynchronousEntitlementRefresh(Collection collection, Article article) {
        return article.getAccessState() == AccessState.PROTECTED && !collection.getProductIds().isEmpty()
                && !holdsEntitlement(collection.getProductIds());
    }

    /**
     * An entitlement held for the collection covers its content, so nothing more is asked then.
     */
    public boolean needsEntitlementRefresh(Collection collection) {
        return !holdsEntitlement(collection.getProductIds());
    }

    /**
     * Free and metered content, and protected content the user holds, need no asking.
     */
    public boolean needsEntitlementRefresh(DynamicContent dynamicContent) {
        return dynamicContent.getAccessState() == AccessState.PROTECTED && !dynamicContent.isEntitled();
    }

    private boolean holdsEntitlement(List<String> productIds) {
        Entitlement entitlement = _entitlementService.getExistingEntitlement(productIds);
        return entitlement != null && entitlement.isEntitlement();
    }
}
