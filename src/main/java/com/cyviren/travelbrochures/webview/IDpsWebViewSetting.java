/*
 * Describes the settings a caller supplies for an HTML-based view. These cover the kind of content
 * it shows, the collection context, content context and element it belongs to, and its id. They
 * also cover display choices such as user interaction, a transparent background and scaling
 * content to fit. WebViewType lists the four content kinds.
 */
package com.cyviren.travelbrochures.webview;

import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.model.ContentElement;

public interface IDpsWebViewSetting {

    boolean userInteractionEnabled();
    WebViewType getWebViewType();
    boolean isMigrated();
    CollectionContext getCollectionContext();
    DynamicContentContext getContentContext();
    ContentElement getContentElement();
    boolean useTransparentBackground();
    String getWebViewId();
    boolean scaleContentToFit();

    /**
     * Types of HTML-based content*/
    enum WebViewType {
        /**
         * Static/dynamic article contents*/
        ARTICLE,
        /**
         * Card HTML overlay*/
        OVERLAY,
        /**
         * External Link card*/
        CARD,
        /**
         * Dialog HTML overlay*/
        DIALOG
    }
}
