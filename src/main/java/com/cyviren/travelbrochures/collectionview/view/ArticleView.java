package com.cyviren.travelbrochures.collectionview.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view of an article element. Its ArticleViewController puts the article's content view in it.
 */
public class ArticleView extends EntityView {

    public ArticleView(Activity activity) {
        super(activity);
    }

    /**
     * Replaces the shown content view, which fills this view.
     */
    public void setContentView(View contentView) {
        removeAllViews();
        if (contentView != null) {
            addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
