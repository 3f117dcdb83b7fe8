/*
 * A card-type web view that loads a dynamic banner's HTML from a given Uri, scaled to fit, with
 * user interaction enabled. The constructor sets those flags, creates an HTML asset lifecycle
 * delegate at tile-foreground priority, runs postConstructInitialize, and then adds a private
 * visibility blocker to the delegate. onPageFinished fades the view in over 300 ms and removes
 * that blocker when the fade starts, so the blocker stays in place until the first page finishes
 * loading.
 */
package com.cyviren.travelbrochures.browseview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.LoadPriority;
import com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory;
import com.cyviren.travelbrochures.webview.DpsAbstractWebView;
import com.cyviren.travelbrochures.webview.IDpsWebViewSetting;

import javax.inject.Inject;

public class HtmlCardWebView extends DpsAbstractWebView
{
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
    /**
     * The blocker is matched by the identity of this private object, so only this class can remove
     * the blocker it added.
     */
    private final Object HTMLCARD_VISIBILITY_BLOCKER = new Object();

    public HtmlCardWebView(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri)
    {
        super(IDpsWebViewSetting.WebViewType.CARD, collectionContext, contentContext, "HTMLCard", false);

        // A null Uri is rejected before any delegate or view setup happens.
        if(uri == null)
            throw new IllegalArgumentException("Uri is null");

        _uri = uri;
        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        // The delegate is created before postConstructInitialize, and the blocker is added only
        // after that call.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory, _threadUtils);

        postConstructInitialize();

        _lifecycleDelegate.addVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);

        View view = _dpsCordovaWebView.getView();
        view.setContentDescription(contentContext.getDynamicContent().getTitle());
        // With the pivot at the top-left corner, any scale or rotation applied to the view is
        // anchored there instead of at its centre.
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPageFinished()
    {
        super.onPageFinished();

        // fade in the webview
        View view = _dpsCordovaWebView.getView();
        // The alpha goes from 0 to 1 over 300 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // The blocker is lifted when the fade begins, not when it ends.
                getLifecycleDelegate().removeVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);
            }
        });
        objectAnimator.start();

    }
}
