/*
 * A RecyclerView card that shows a dynamic banner's HTML content in a web view. setCard records
 * the banner and its collection element and registers this card as a purge blocker for it; when
 * the banner changes, setCard releases the blockers on the previous banner and its shared
 * resources. When the card is attached to the window, it shows the banner at once if it is
 * installed, or it requests a download whose completion handler tries again on the UI thread;
 * detaching the card cancels that download. Web views come from the BrowseView's per-card cache,
 * so one HtmlCardWebView can move between card views, and the card that takes it strips it from
 * its old parent. Sizing and margins follow the distilled template, and while that template is
 * uninitialized, measuring subscribes a one-shot handler that requests layout again once
 * distillation completes.
 */
package com.cyviren.travelbrochures.browseview.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.DistilledCardTemplate;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.operation.OperationTaskType;
import com.cyviren.travelbrochures.operation.download.DynamicBannerDownloadOperationCreator;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.ViewUtils;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.webview.DpsAbstractWebView;

import java.util.List;

import javax.inject.Inject;

public class HtmlCardView extends CardView implements HasOnGestureListener
{
    /**
     * Last value passed to setOnFocus; it is stored even while there is no web view, so addWebView
     * can send onInView to a web view added later.
     */
    private boolean _isOnFocus = false;
    private BrowseView _browseView = null;                                                   // We only know about the BrowseView that created us - this does not represent an exclusive relationship.

    @Inject OperationManager _operationManager;
    @Inject OperationFactory _operationFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject PurgeManager _purgeManager;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject NetworkUtils _networkUtils;
    @Inject ViewUtils _viewUtils;

    private DynamicBanner _dynamicBanner = null;
    private CollectionElement _collectionElement = null;
    /**
     * Created in onAttachedToWindow only when a download is needed; it is the key passed to
     * cancelOperation on detach, and it is cleared after that call.
     */
    private DynamicBannerDownloadOperationCreator _dynamicBannerOperationCreator = null;
    /**
     * Filled by showDynamicBannerIfInstalled; it is used to build the DynamicContentContext and,
     * in setCard, to unregister the purge blockers of the resources once the banner changes.
     */
    private List<SharedResource> _sharedResources = null;

    // Re-layout the card once the template distillation has completed
    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>()
    {
        // post queues the requestLayout on this view's message queue, so it runs on the UI thread
        // whichever thread dispatches distillationComplete.
        @Override
        public void onDispatch(Void data)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    requestLayout();
                }
            });
        }
    };

    /**
     * A do-nothing SimpleOnGestureListener, returned to gesture handling through
     * getOnGestureListener.
     */
    private OnGestureListener _gestureListener;


    /**
     * The web view currently parented to this card, or null; another card's addWebView sets this
     * to null when it takes over the shared view.
     */
    private DpsAbstractWebView _webView;

    public HtmlCardView(BrowseView browseView)
    {
        super(browseView.getContext());

        _browseView = browseView;
        // Injection happens in the constructor because setCard, onAttachedToWindow and addWebView
        // all use the injected managers and utils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // updateTemplateProperties casts getLayoutParams() to RecyclerView.LayoutParams, so params
        // of this type must be set before any template is applied.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _gestureListener = new OnGestureListener.SimpleOnGestureListener();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Only the web view is positioned, at the template's metadataGroup bounds; before the
        // template is initialized, or while no web view is attached, nothing is placed.
        if (_distilledTemplate.initialized && _webView != null)
        {
            _webView.getView().layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top, _distilledTemplate.metadataGroup.right, _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example: a template with width 300 and height 200 makes the card measure exactly
        // 300x200, whatever specs the parent passes. Margins and background are reapplied on each
        // pass.
        if (_distilledTemplate.initialized)
        {
            updateTemplateProperties();
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(_distilledTemplate.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(_distilledTemplate.height, View.MeasureSpec.EXACTLY));
        }
        else
        {
            // Until distillation finishes, the parent's specs are used, and the one-shot handler
            // requests a new layout once the template is ready.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate)
    {
        // The check compares references, so passing the same template instance again does not
        // reapply margins or background.
        if (distilledTemplate != _distilledTemplate)
        {
            _distilledTemplate = distilledTemplate;
            updateTemplateProperties();
        }
    }

    private void updateTemplateProperties()
    {
        // Data is bound now
        if (_distilledTemplate.initialized)
        {
            // Changing the margins in place and setting the params again makes the new margins
            // take effect on the next layout.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop, _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
            setLayoutParams(lp);

            this.setBackgroundColor(_distilledTemplate.backgroundColor);
        }
    }

    @Override
    public void setCard(Card card)
    {
        // The old banner is captured before super.setCard so that it can be compared with the new
        // one below.
        DynamicBanner previousDynamicBanner = _dynamicBanner;
        super.setCard(card);

        if (card != null)
        {
            _dynamicBanner = (DynamicBanner)card.getContentElement();
            _collectionElement = card.getCollectionElement();
            _purgeManager.registerPurgeBlocker(_dynamicBanner, this, false);
        }
        else
        {
            _dynamicBanner = null;
            _collectionElement = null;
        }

        // The web view is only detached from this card; it stays in the BrowseView cache under its
        // card, ready for addWebView to find.
        if (_webView != null)
        {
            // only remove the views, the HTMLCardWebview will be reused by a future HTMLCardView
            removeAllViews();
            _webView = null;
        }

        // Blockers are released only when the banner actually changes. Example: rebinding banner A
        // to A keeps its blockers, while A to B, or A to null, unregisters A and every shared
        // resource recorded for it.
        if (previousDynamicBanner != null && previousDynamicBanner != _dynamicBanner)
        {
            _purgeManager.unregisterPurgeBlocker(previousDynamicBanner, this, false, true);
            if (_sharedResources != null)
            {
                for (SharedResource sharedResource : _sharedResources)
                {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
                }
            }
        }
    }

    public void setOnFocus(boolean isOnFocus)
    {
        // Events are sent only on a change while a web view is present. Example: setOnFocus(true)
        // twice sends onInView once.
        if (_isOnFocus != isOnFocus && _webView != null)
        {
            if (isOnFocus)
            {
                _webView.getLifecycleDelegate().onInView();
            }
            else
            {
                _webView.getLifecycleDelegate().onExitInView();
            }
        }

        _isOnFocus = isOnFocus;
    }


    private void addWebView()
    {
        // The Uri is only used when the cache has no web view for this card and a new one is
        // built.
        Uri uri = _articleViewUtils.getDynamicContentHtmlUri(_dynamicBanner);
        // reuse existing webview for this card
        _webView = _browseView.getCachedWebview(_card);
        // On a cache miss, a new web view is built from this card's collection element, content
        // and shared resources, then stored in the cache under _card.
        if (_webView == null)
        {
            DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, (DynamicContent)_card.getContentElement(), _sharedResources);
            _webView = new HtmlCardWebView(_collectionContext, contentContext, uri);

            _browseView.addCachedWebview(_card,(HtmlCardWebView)_webView);
        }
        else
        {
            // webview is currently attached to another HTMLCardView, remove it
            ViewParent parent = _webView.getView().getParent();
            // A view can have only one parent, so it is removed from the previous card before it
            // is added here, and that card lets go of it.
            if (parent instanceof HtmlCardView)
            {
                ((HtmlCardView) parent).removeAllViews();
                ((HtmlCardView) parent)._webView = null;
            }
        }

        // MATCH_PARENT params are set for the add; the web view's real bounds come from onLayout.
        View view = _webView.getView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        _viewUtils.addView(this, view);
        // Content is loaded every time a web view is added, including one reused from the cache.
        _webView.loadContent();

        // A focus change received before the web view existed is replayed here.
        if (_isOnFocus)
        {
            _webView.getLifecycleDelegate().onInView();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Don't start the download until we know the card is about to be on screen
        if (!showDynamicBannerIfInstalled())
        {
            // The completion handler moves to the UI thread through _threadUtils because showing
            // the banner adds views. onDownloadComplete runs there whether or not the banner could
            // then be shown.
            _dynamicBannerOperationCreator = new DynamicBannerDownloadOperationCreator(_collectionElement.getCollection(), _collectionElement, _dynamicBanner, new Signal.Handler<Operation>()
            {
                @Override
                public void onDispatch(Operation operation)
                {
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showDynamicBannerIfInstalled();
                            onDownloadComplete();
                        }
                    });
                }
            }, _operationFactory);
            // The same creator object is the key that onDetachedFromWindow later passes to
            // cancelOperation.
            _operationManager.requestOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator, _dynamicBannerOperationCreator, false);
        }
        else
        {
            // The banner is already installed and showing, so completion is signalled at once.
            onDownloadComplete();
        }
    }

    private boolean showDynamicBannerIfInstalled()
    {
        // Returns true only when a card is set, the view is attached, the banner is installed and
        // parsed, its manifest needs no update, and its shared resources come back non-null. An
        // already attached web view counts as shown and is not added again.
        if (_card != null)
        {
            DynamicBanner dynamicBanner = (DynamicBanner)_card.getContentElement();

            if (_viewUtils.isAttachedToWindow(this) && dynamicBanner.isInstalled() && dynamicBanner.isParsed() && !_sharedResourceUtils.shouldUpdateManifestJson(dynamicBanner))
            {
                ManifestJsonDescriptor manifest = dynamicBanner.getManifestJson();
                // A null list makes this method return false, which on attach leads to a download
                // request.
                _sharedResources = _sharedResourceUtils.getInstalledSharedResources(manifest, this, _networkUtils.isOnline(), _purgeManager);
                if (_sharedResources != null)
                {
                    if (_webView == null)
                    {
                        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Showing dynamic banner: %s", _dynamicBanner.getName());
                        addWebView();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Leaving the window stops the pending download; attaching again creates a fresh creator
        // and a fresh request.
        _operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator);
        _dynamicBannerOperationCreator = null;
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }
}
