/*
 * Builds the view controllers and helper objects of the collection view, handing each one just the
 * injected services it needs. Entity controllers are chosen by the runtime type of a collection
 * element's content. Article content controllers are chosen by whether the content is HTML, a
 * fit-to-screen article or something else. All services are set by field injection after
 * construction, so the create methods work only once injection has finished. The factory passes
 * itself into each CollectionContext it builds, so code holding a context reaches this same
 * instance.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import android.support.v7.app.AppCompatActivity;

import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.BannerEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.paywall.MeteringDwellManager;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.content.overlays.binding.OverlayBindingActionService;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager;
import com.cyviren.travelbrochures.operation.download.CollectionDownloadManager;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class can create all sorts of ViewControllers and their owned objects
 */
@Singleton
public class ViewControllerFactory {

    /**
     * Package-private so that the injection adapter in this package can assign them directly; each
     * stays null until that adapter's injectMembers runs.
     */
    @Inject SignalFactory            _signalFactory;
    @Inject ArticleViewUtils         _articleViewUtils;
    @Inject SettingsService          _settingsService;
    @Inject ThreadUtils              _threadUtils;
    @Inject BackgroundExecutor       _executor;
    @Inject DeviceUtils              _deviceUtils;
    @Inject ViewFactory              _viewFactory;
    @Inject NetworkUtils             _networkUtils;
    @Inject CollectionEvents         _collectionEvents;
    @Inject ArticleEvents            _articleEvents;
    @Inject BannerEvents             _bannerEvents;
    @Inject ReferralMetrics          _referralMetrics;
    @Inject EntitlementService       _entitlementService;
    @Inject AuthenticationModel      _authenticationModel;
    @Inject PreferencesService       _preferencesService;
    @Inject PurgeManager             _purgeManager;
    @Inject SearchEvents             _searchEvents;
    @Inject PinManager               _pinManager;
    @Inject FontUtils                _fontUtils;
    @Inject ChromeCustomization      _chromeCustomization;

    /**
     * Injection goes through this no-argument constructor and then the fields, so the constructor
     * must not use any of the fields above.
     */
    @Inject
    public ViewControllerFactory() {}

    /**
     * Picks the controller class from the content element's runtime type, and Article is checked
     * first. isCurrentVisible reaches only ArticleViewController, and each controller receives its
     * own fixed subset of the services.
     */
    public AbstractEntityViewController createEntityViewController(
            CollectionContext collectionContext, CollectionElement collectionElement, int windowOffset, int subPriority, boolean isCurrentVisible, boolean disableDownloads) {

        final ContentElement<?> entity = collectionElement.getContentElement();

        final AbstractEntityViewController viewController;
        if (entity instanceof Article) {
            viewController = new ArticleViewController(collectionContext, collectionElement, (Article)entity, windowOffset, subPriority, isCurrentVisible, disableDownloads, _viewFactory, _executor, _threadUtils, _deviceUtils, _signalFactory, _articleViewUtils);
        }
        else if (entity instanceof Collection) {
            viewController = new BrowseViewController(collectionContext, collectionElement, windowOffset, subPriority, disableDownloads, _threadUtils, _executor, _settingsService, _deviceUtils, _viewFactory, _networkUtils, _collectionEvents, _articleEvents, _bannerEvents, _signalFactory, _purgeManager, _authenticationModel, _searchEvents, _pinManager, _chromeCustomization);
        }
        else {
            // Any other element type fails here. A null content element fails both instanceof
            // tests and also lands here, where calling getClass on it throws NullPointerException
            // instead.
            throw new IllegalArgumentException("Unhandled collection element type: " + entity.getClass().getSimpleName());
        }

        return viewController;
    }

    /**
     * Checks run in order, so HTML content gets the HTML controller even when it is also a
     * fit-to-screen Article. An Article with isFitToScreen true gets the fixed-layout controller.
     * Everything else, including any DynamicContent that is not an Article, falls through to the
     * PDF fit-width controller. Only the fixed-layout controller receives isInitialContent.
     */
    public AbstractArticleContentViewController createArticleContentViewController(CollectionContext collectionContext, DynamicContentContext dataContext, int windowOffset, boolean isInitialContent) {
        final AbstractArticleContentViewController contentViewController;
        final DynamicContent content = dataContext.getDynamicContent();

        if (_articleViewUtils.isHtmlArticle(content)) {
            contentViewController = new HtmlArticleContentViewController(collectionContext, dataContext, windowOffset, _signalFactory, _collectionEvents, _articleEvents);
        }
        else if (content instanceof Article && ((Article)content).isFitToScreen()) {
            contentViewController =
                new FixedLayoutArticleContentViewController(collectionContext, dataContext, windowOffset, isInitialContent, _signalFactory, _collectionEvents, _articleEvents);
        }
        else {
            contentViewController = new PdfFitWidthArticleContentViewController(collectionContext, dataContext, windowOffset, _signalFactory, _collectionEvents, _articleEvents);
        }

        return contentViewController;
    }

    public CollectionViewController createCollectionViewController(CollectionActivity activity, HudViewController hud, CollectionFragment collectionFragment, LoadAt loadAt) {
        // Uses none of the injected services; everything this controller needs comes from the
        // caller.
        return new CollectionViewController(activity, hud, collectionFragment, loadAt);
    }

    public HudViewController createHudViewController(AppCompatActivity activity) {
        // The HUD takes thirteen of the twenty injected services, so a null field here means this
        // was called before injection finished.
        return new HudViewController(activity, _threadUtils, _referralMetrics, _executor, _networkUtils, _entitlementService, _authenticationModel, _viewFactory, _preferencesService, _deviceUtils, _searchEvents, _fontUtils, _chromeCustomization);
    }

    public CollectionContext createCollectionContext(CollectionActivity activity, HudViewController hud, CollectionElement displayedElement, UnversionedReference<Publication> activePublication, CollectionElement drawerTargetElement, CollectionFragment collectionFragment, ApplicationDownloadManager downloadManager, boolean immediateOpen) {
        // Passing this lets the context, and anything built from it, call back into the factory,
        // for example to create content controllers for its elements.
        return new CollectionContext(activity, hud, displayedElement, activePublication, drawerTargetElement, collectionFragment, downloadManager, this, immediateOpen);
    }

    public OverlayBindingActionService createOverlayBindingActionService(CollectionFragment collectionFragment) {
        // Only the background executor is injected; the fragment comes from the caller.
        return new OverlayBindingActionService(_executor, collectionFragment);
    }

    public CollectionDownloadManager createCollectionDownloadManager(CollectionElement rootElement, CollectionScrollPositionManager scrollPositionManager) {
        // The boolean argument is always true for managers built here, and the scroll position
        // manager is shared with whoever built it.
        return new CollectionDownloadManager(rootElement, true, scrollPositionManager, _signalFactory);
    }

    public MeteringDwellManager createMeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager) {
        // Takes the same context and scroll position manager the caller already holds and uses no
        // injected services.
        return new MeteringDwellManager(collectionContext, scrollPositionManager);
    }

    public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement currentElement, Collection activeCollection, CollectionScrollPositionManager.ScrollPositionManagerMode managerMode, boolean immediateOpen) {
        // The signal factory is the only injected service a scroll position manager receives; the
        // mode and immediateOpen come straight from the caller.
        return new CollectionScrollPositionManager(currentElement, activeCollection, managerMode, _signalFactory, immediateOpen);
    }
}
