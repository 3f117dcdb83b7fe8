/*
 * Supplies application-wide objects to a Dagger 1 object graph. These are the running
 * MainApplication under three type keys, the graph itself, resources, an ORMLite database helper,
 * a scheduled thread pool, an HTTP client, a JSON factory, an authentication provider and a
 * purchasing service. The @Module annotation lists the classes the graph may members-inject and
 * the classes whose static fields it fills, and it declares the module a library. The application,
 * context, graph, resources and database-helper providers read the _app reference, which only the
 * one-argument constructor assigns. Providers marked @Singleton are built once per graph, and the
 * graph resolves their parameters (Context, EntitlementService, SettingsService) before calling
 * them.
 */
package com.cyviren.travelbrochures;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.adobe.reader.ARApp;
import com.fasterxml.jackson.core.JsonFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.okhttp.OkHttpClient;
import com.cyviren.travelbrochures.analytics.AnalyticsAppEvents;
import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.BannerEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.OverlayTracker;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.analytics.VideoOverlayTracker;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.articlemodel.parser.ArticleXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.DynamicContentManifestXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.FolioXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonParser;
import com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader;
import com.cyviren.travelbrochures.auth.AuthProgressDialogFactory;
import com.cyviren.travelbrochures.auth.AuthenticationHandler;
import com.cyviren.travelbrochures.auth.AuthenticationHandlerFactory;
import com.cyviren.travelbrochures.auth.AuthenticationProvider;
import com.cyviren.travelbrochures.auth.NativeAuthenticationFragment;
import com.cyviren.travelbrochures.auth.WebViewAuthenticationFragment;
import com.cyviren.travelbrochures.browseview.view.BrowseView;
import com.cyviren.travelbrochures.browseview.view.HtmlCardView;
import com.cyviren.travelbrochures.browseview.view.HtmlCardWebView;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.browseview.view.UpdatePill;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewController;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.BrowseViewController;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewController;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.FixedLayoutArticleContentViewController;
import com.cyviren.travelbrochures.collectionview.controller.HtmlArticleContentViewController;
import com.cyviren.travelbrochures.collectionview.controller.NavigationController;
import com.cyviren.travelbrochures.collectionview.controller.PdfFitWidthArticleContentViewController;
import com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory;
import com.cyviren.travelbrochures.collectionview.drawer.DrawerItemHolder;
import com.cyviren.travelbrochures.collectionview.drawer.DrawerView;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureListener;
import com.cyviren.travelbrochures.collectionview.model.VideoOverlayViewModel;
import com.cyviren.travelbrochures.collectionview.paywall.MeteringDwellManager;
import com.cyviren.travelbrochures.collectionview.paywall.PaywallDialogFragment;
import com.cyviren.travelbrochures.collectionview.pinning.PinCollectionDialogFragment;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.collectionview.pinning.PinNotificationService;
import com.cyviren.travelbrochures.collectionview.pinning.PinUtils;
import com.cyviren.travelbrochures.collectionview.view.CollectionDrawerLayout;
import com.cyviren.travelbrochures.collectionview.view.InvalidateLifecycleButton;
import com.cyviren.travelbrochures.collectionview.view.OperationProgressBar;
import com.cyviren.travelbrochures.collectionview.view.OperationProgressWheel;
import com.cyviren.travelbrochures.collectionview.view.SplashScreenView;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.content.ContentFactory;
import com.cyviren.travelbrochures.content.CrossfadeView;
import com.cyviren.travelbrochures.content.HtmlAssetView;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;
import com.cyviren.travelbrochures.content.MemoryManager;
import com.cyviren.travelbrochures.content.PdfAssetView;
import com.cyviren.travelbrochures.content.RendererFactory;
import com.cyviren.travelbrochures.content.ScrollView2D;
import com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory;
import com.cyviren.travelbrochures.content.overlays.AnimatorSetFactory;
import com.cyviren.travelbrochures.content.overlays.BackgroundAudioService;
import com.cyviren.travelbrochures.content.overlays.ButtonOverlayView;
import com.cyviren.travelbrochures.content.overlays.CrossfadeOverlayView;
import com.cyviren.travelbrochures.content.overlays.CustomVideoControls;
import com.cyviren.travelbrochures.content.overlays.CustomVideoView;
import com.cyviren.travelbrochures.content.overlays.FullscreenCustomVideoControls;
import com.cyviren.travelbrochures.content.overlays.FullscreenVideoActivity;
import com.cyviren.travelbrochures.content.overlays.ImageOverlayView;
import com.cyviren.travelbrochures.content.overlays.ImagePanOverlayView;
import com.cyviren.travelbrochures.content.overlays.ImageSequenceOverlayView;
import com.cyviren.travelbrochures.content.overlays.MultiStateOverlayView;
import com.cyviren.travelbrochures.content.overlays.ScrollableFrameOverlayView;
import com.cyviren.travelbrochures.content.overlays.SlideshowAnimator;
import com.cyviren.travelbrochures.content.overlays.VideoOverlayView;
import com.cyviren.travelbrochures.content.overlays.binding.BindingsFactory;
import com.cyviren.travelbrochures.content.overlays.binding.OverlayActionTasks;
import com.cyviren.travelbrochures.content.overlays.binding.OverlayBindingActionService;
import com.cyviren.travelbrochures.content.overlays.web.WebOverlayView;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadRunnable;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadRunnableFactory;
import com.cyviren.travelbrochures.entitlement.Entitlement;
import com.cyviren.travelbrochures.entitlement.EntitlementParser;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.extensibility.context.CQMContext;
import com.cyviren.travelbrochures.extensibility.user.CQMUser;
import com.cyviren.travelbrochures.glide.DpsContentElementFetcher;
import com.cyviren.travelbrochures.glide.DpsOkHttpFetcher;
import com.cyviren.travelbrochures.glide.DpsSafeKeyGenerator;
import com.cyviren.travelbrochures.image.BitmapFactory;
import com.cyviren.travelbrochures.image.BitmapPool;
import com.cyviren.travelbrochures.library.settings.AcknowledgementActivity;
import com.cyviren.travelbrochures.library.settings.SettingsActivity;
import com.cyviren.travelbrochures.library.settings.SettingsFragment;
import com.cyviren.travelbrochures.library.settings.StorageSelectorFragment;
import com.cyviren.travelbrochures.logging.LoggingService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.CardMatrix;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionChunks;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DistilledCardTemplate;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.FilteredCollectionData;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.PagedChunk;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.enums.Marketplace;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.ArticleSharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.LayoutCardTemplate;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.model.preflight.PreflightPublication;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.operation.PersistenceUtils;
import com.cyviren.travelbrochures.operation.PurchaseOperation;
import com.cyviren.travelbrochures.operation.RefreshEntitlementsOperation;
import com.cyviren.travelbrochures.operation.RefreshOffersOperation;
import com.cyviren.travelbrochures.operation.SignInOperation;
import com.cyviren.travelbrochures.operation.SignOutOperation;
import com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes;
import com.cyviren.travelbrochures.operation.collection.CollectionElementsDownloadOperationBucket;
import com.cyviren.travelbrochures.operation.collection.CollectionLoadElementsOperation;
import com.cyviren.travelbrochures.operation.collection.CollectionLoadMoreElementsOperation;
import com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager;
import com.cyviren.travelbrochures.operation.download.CollectionDownloadManager;
import com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperation;
import com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperationBucket;
import com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperationList;
import com.cyviren.travelbrochures.operation.download.DynamicContentUpdateAndDownloadOperationList;
import com.cyviren.travelbrochures.operation.download.DynamicContentUpdateOperationList;
import com.cyviren.travelbrochures.operation.download.ManifestJsonDownloadOperation;
import com.cyviren.travelbrochures.operation.download.ManifestJsonParseOperation;
import com.cyviren.travelbrochures.operation.download.ManifestXmlDownloadOperation;
import com.cyviren.travelbrochures.operation.download.ManifestXmlParseOperation;
import com.cyviren.travelbrochures.operation.download.RefreshProductIdsOperation;
import com.cyviren.travelbrochures.operation.download.SetSharedResourcesOperation;
import com.cyviren.travelbrochures.operation.download.SharedResourceDownloadOperation;
import com.cyviren.travelbrochures.operation.download.SharedResourceDownloadOperationList;
import com.cyviren.travelbrochures.operation.download.SharedResourceJsonDownloadOperation;
import com.cyviren.travelbrochures.operation.download.SharedResourceJsonParseOperation;
import com.cyviren.travelbrochures.operation.download.SharedResourcesDownloadOperationBucket;
import com.cyviren.travelbrochures.operation.download.SharedResourcesDownloadOperationList;
import com.cyviren.travelbrochures.operation.helpers.CollectionDependencyHelper;
import com.cyviren.travelbrochures.operation.pinning.ClearPinFlagsOperation;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionArticlesOperation;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionBrowsePageOperation;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionDynamicBannersOperationList;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionPagedChunksOperation;
import com.cyviren.travelbrochures.operation.pinning.SetPinInProgressOperation;
import com.cyviren.travelbrochures.operation.pinning.SetPinnedOperation;
import com.cyviren.travelbrochures.operation.pinning.SetPinnedWithErrorOperation;
import com.cyviren.travelbrochures.operation.pinning.UnpinCollectionOperation;
import com.cyviren.travelbrochures.operation.prefetch.PrefetchCardOperationList;
import com.cyviren.travelbrochures.operation.purge.CollectionPurgeOperation;
import com.cyviren.travelbrochures.operation.purge.DynamicContentPurgeOperation;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.operation.purge.SharedResourcePurgeOperation;
import com.cyviren.travelbrochures.operation.purge.UpdateAccessedTimeOperation;
import com.cyviren.travelbrochures.operation.refresh.CollectionRefreshOperation;
import com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation;
import com.cyviren.travelbrochures.operation.refresh.LayoutRefreshOperation;
import com.cyviren.travelbrochures.operation.refresh.SearchRefreshOperation;
import com.cyviren.travelbrochures.operation.update.CollectionSharedResourceUpdateCheckOperation;
import com.cyviren.travelbrochures.operation.update.CollectionSharedResourceUpdateCheckOperationBucket;
import com.cyviren.travelbrochures.operation.update.CollectionUpdateCheckOperation;
import com.cyviren.travelbrochures.operation.update.CollectionVisibilityCheckOperation;
import com.cyviren.travelbrochures.operation.update.EntityUpdateCheckOperation;
import com.cyviren.travelbrochures.operation.update.PublicationUpdateCheckOperation;
import com.cyviren.travelbrochures.operation.update.SharedResourceUpdateCheckOperation;
import com.cyviren.travelbrochures.pdf.MuPdfLibrary;
import com.cyviren.travelbrochures.pdf.PdfManager;
import com.cyviren.travelbrochures.persistence.ApplicationOpenHelper;
import com.cyviren.travelbrochures.persistence.ModelObjectCache;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.persistence.UpgradeHelper;
import com.cyviren.travelbrochures.placeholder.SdcardBrowserFragment;
import com.cyviren.travelbrochures.placeholder.TestDpsDownloadTaskFragment;
import com.cyviren.travelbrochures.placeholder.TestSettingsFragment;
import com.cyviren.travelbrochures.placeholder.peekaboo.PeekabooManager;
import com.cyviren.travelbrochures.preflightview.PreflightDrawerActivity;
import com.cyviren.travelbrochures.preflightview.PreflightLoginActivity;
import com.cyviren.travelbrochures.preflightview.PreflightModel;
import com.cyviren.travelbrochures.preflightview.PreflightProfileActivity;
import com.cyviren.travelbrochures.preflightview.PreflightProjectsAdapter;
import com.cyviren.travelbrochures.preflightview.PreflightProjectsFragment;
import com.cyviren.travelbrochures.proofing.ProofingService;
import com.cyviren.travelbrochures.proofing.ProofingUtils;
import com.cyviren.travelbrochures.purchasing.GooglePurchasingService;
import com.cyviren.travelbrochures.purchasing.PurchasingService;
import com.cyviren.travelbrochures.push.DpsGcmListenerService;
import com.cyviren.travelbrochures.push.PushService;
import com.cyviren.travelbrochures.push.RegistrationIntentService;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.SignalingArrayList;
import com.cyviren.travelbrochures.signal.collection.SignalingHashMap;
import com.cyviren.travelbrochures.socialshare.SocialShareService;
import com.cyviren.travelbrochures.utils.ActivityLifecycleService;
import com.cyviren.travelbrochures.utils.AlertUtils;
import com.cyviren.travelbrochures.utils.AmasParser;
import com.cyviren.travelbrochures.utils.ArticlesJsonParser;
import com.cyviren.travelbrochures.utils.BackdoorUtils;
import com.cyviren.travelbrochures.utils.BitmapUtils;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DownloadAndParseArticlesJsonOperation;
import com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser;
import com.cyviren.travelbrochures.utils.ExceptionUtils;
import com.cyviren.travelbrochures.utils.ExtensibilityUtils;
import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.MediaUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.NotificationHelper;
import com.cyviren.travelbrochures.utils.PdfUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.SharedPreferencesFactory;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.StorageLocation;
import com.cyviren.travelbrochures.utils.StorageLocationFactory;
import com.cyviren.travelbrochures.utils.StorageUtils;
import com.cyviren.travelbrochures.utils.TimeUtils;
import com.cyviren.travelbrochures.utils.UriUtils;
import com.cyviren.travelbrochures.utils.ViewUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.NetworkExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ScrollerFactory;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;
import com.cyviren.travelbrochures.web.WebViewUtils;
import com.cyviren.travelbrochures.webview.DpsCordovaWebViewFactory;
import com.cyviren.travelbrochures.webview.DpsPluginJSInterceptor;
import com.cyviren.travelbrochures.webview.DpsSystemWebView;
import com.cyviren.travelbrochures.webview.DpsSystemWebViewClient;
import com.cyviren.travelbrochures.webview.DpsWebViewGestureListener;
import com.cyviren.travelbrochures.webview.DpsWebViewJavascriptInterface;
import com.cyviren.travelbrochures.webview.InAppBrowserClient;
import com.cyviren.travelbrochures.webview.InAppBrowserFragment;
import com.cyviren.travelbrochures.webview.JavascriptEventToViewerGesture;
import com.cyviren.travelbrochures.webview.JupiterHtmlContract;

import dagger.ObjectGraph;
import dagger.Provides;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;

/**
 * injects lists the classes ObjectGraph.inject() accepts as targets. library = true allows the
 * module to provide types that none of those classes consume. staticInjections lists the classes
 * whose static fields injectStatics() fills. complete is not set, so it keeps its default of true.
 * The adapter passes the same values in its constructor.
 */
@dagger.Module(
        injects = {
                AcknowledgementActivity.class,
                ActivityLifecycleService.class,
                AlertUtils.class,
                AmasParser.class,
                AnalyticsAppEvents.class,
                AnalyticsTracker.class,
                ApplicationDownloadManager.class,
                ApplicationOpenHelper.class,
                Article.class,
                ArticleSharedResource.class,
                ArticleEvents.class,
                ArticlesJsonParser.class,
                ArticleViewController.class,
                ArticleViewUtils.class,
                ArticleXmlReader.class,
                AssetView.class,
                AuthenticationHandler.class,
                AuthenticationHandlerFactory.class,
                AuthProgressDialogFactory.class,
                BackdoorUtils.class,
                BackgroundAudioService.class,
                BackgroundExecutor.class,
                Banner.class,
                BannerEvents.class,
                BindingsFactory.class,
                BitmapFactory.class,
                BitmapPool.class,
                BitmapUtils.class,
                BrowseView.class,
                BrowseViewController.class,
                ButtonOverlayView.class,
                CardTemplate.class,
                ChromeCustomization.class,
                ClearPinFlagsOperation.class,
                Collection.class,
                CollectionActivity.class,
                CollectionChunks.class,
                CollectionDependencyHelper.class,
                CollectionDownloadManager.class,
                CollectionDrawerLayout.class,
                CollectionElement.class,
                CollectionElementsDownloadOperationBucket.class,
                CollectionEvents.class,
                CollectionFragment.class,
                CollectionLoadElementsOperation.class,
                CollectionLoadMoreElementsOperation.class,
                CollectionUpdateCheckOperation.class,
                CollectionVisibilityCheckOperation.class,
                CollectionPurgeOperation.class,
                CollectionRefreshOperation.class,
                CollectionSharedResourceUpdateCheckOperation.class,
                CollectionSharedResourceUpdateCheckOperationBucket.class,
                CollectionViewController.class,
                CollectionViewUtils.class,
                ContentElement.class,
                ContentFactory.class,
                ContentLifecycleDelegateFactory.class,
                CQMContext.class,
                CQMUser.class,
                CrossfadeOverlayView.class,
                CrossfadeView.class,
                CustomVideoControls.class,
                CustomVideoView.class,
                DatabaseUtils.class,
                DeviceUtils.class,
                DownloadAndParseArticlesJsonOperation.class,
                DpsContentElementFetcher.class,
                DpsCordovaWebViewFactory.class,
                DpsDownloadManager.class,
                DpsDownloadRunnable.class,
                DpsDownloadRunnableFactory.class,
                DpsGcmListenerService.class,
                DpsGestureDetector.class,
                DpsGestureListener.class,
                DpsOkHttpFetcher.class,
                DpsPluginJSInterceptor.class,
                DpsSafeKeyGenerator.class,
                DpsSystemWebView.class,
                DpsSystemWebViewClient.class,
                DpsWebViewGestureListener.class,
                DpsWebViewJavascriptInterface.class,
                DrawerItemHolder.class,
                DrawerView.class,
                DynamicBanner.class,
                DynamicBannerSharedResource.class,
                DynamicContent.class,
                DynamicContentDownloadAndParseOperation.class,
                DynamicContentDownloadAndParseOperationBucket.class,
                DynamicContentDownloadAndParseOperationList.class,
                DynamicContentManifestXmlReader.class,
                DynamicContentPurgeOperation.class,
                DynamicContentSharedResource.class,
                DynamicContentUpdateAndDownloadOperationList.class,
                DynamicContentUpdateOperationList.class,
                Entitlement.class,
                EntitlementParser.class,
                EntitlementService.class,
                Entity.class,
                EntityDeliveryServiceParser.class,
                EntityFactory.class,
                EntityRefreshOperation.class,
                EntityUpdateCheckOperation.class,
                ExtensibilityUtils.class,
                ExternalIntentHandler.class,
                FileUtils.class,
                FilteredCollection.class,
                FixedLayoutArticleContentViewController.class,
                ExceptionUtils.class,
                FilteredCollectionData.class,
                FolioXmlReader.class,
                FontUtils.class,
                FullscreenCustomVideoControls.class,
                FullscreenVideoActivity.class,
                HtmlArticleContentViewController.class,
                HtmlAssetView.class,
                HtmlCardView.class,
                HtmlCardWebView.class,
                HttpUtils.class,
                ImageCardView.class,
                ImageOverlayView.class,
                ImagePanOverlayView.class,
                ImageSequenceOverlayView.class,
                InAppBrowserActivity.class,
                InAppBrowserClient.class,
                InAppBrowserFragment.class,
                InvalidateLifecycleButton.class,
                JavascriptEventToViewerGesture.class,
                JupiterHtmlContract.class,
                Layout.class,
                LayoutCardTemplate.class,
                LayoutRefreshOperation.class,
                LoggingService.class,
                ManifestJsonDownloadOperation.class,
                ManifestJsonReader.class,
                ManifestJsonParser.class,
                ManifestJsonParseOperation.class,
                ManifestXmlDownloadOperation.class,
                ManifestXmlParseOperation.class,
                MasterAccount.class,
                MediaPlaybackManager.class,
                MediaUtils.class,
                MemoryManager.class,
                MeteringDwellManager.class,
                ModelObjectCache.class,
                MultiStateOverlayView.class,
                NativeAuthenticationFragment.class,
                NavigationController.class,
                NetworkExecutor.class,
                NetworkUtils.class,
                NotificationHelper.class,
                OperationFactory.class,
                OperationManager.class,
                OperationProgressBar.class,
                OperationProgressWheel.class,
                OverlayActionTasks.OpenLinkActionTask.class,
                OverlayActionTasks.ParallelActionTask.class,
                OverlayBindingActionService.class,
                OverlayTracker.class,
                PagedChunk.class,
                PaywallDialogFragment.class,
                PdfAssetView.class,
                PdfFitWidthArticleContentViewController.class,
                PdfManager.class,
                PeekabooManager.class,
                PersistenceManager.class,
                PersistenceUtils.class,
                PinCollectionArticlesOperation.class,
                PinCollectionBrowsePageOperation.class,
                PinCollectionPagedChunksOperation.class,
                PinCollectionDialogFragment.class,
                PinCollectionDynamicBannersOperationList.class,
                PinCollectionOperationList.class,
                PinManager.class,
                PinNotificationService.class,
                PinUtils.class,
                PreferencesService.class,
                PrefetchCardOperationList.class,
                PreflightLoginActivity.class,
                PreflightDrawerActivity.class,
                PreflightModel.class,
                PreflightProfileActivity.class,
                PreflightProjectsAdapter.class,
                PreflightProjectsFragment.class,
                PreflightPublication.class,
                ProofingService.class,
                ProofingUtils.class,
                Publication.class,
                PublicationUpdateCheckOperation.class,
                PurchaseOperation.class,
                PurgeManager.class,
                PushService.class,
                RefreshEntitlementsOperation.class,
                RefreshOffersOperation.class,
                RefreshProductIdsOperation.class,
                RegistrationIntentService.class,
                RendererFactory.class,
                ScrollableFrameOverlayView.class,
                ScrollerFactory.class,
                ScrollView2D.class,
                SdcardBrowserFragment.class,
                SearchEvents.class,
                SearchRefreshOperation.class,
                SetPinInProgressOperation.class,
                SetPinnedOperation.class,
                SetPinnedWithErrorOperation.class,
                SetSharedResourcesOperation.class,
                SettingsActivity.class,
                SettingsFragment.class,
                SettingsService.class,
                SharedPreferencesFactory.class,
                SharedResource.class,
                SharedResourceJsonDownloadOperation.class,
                SharedResourceJsonParseOperation.class,
                SharedResourceDownloadOperation.class,
                SharedResourceDownloadOperationList.class,
                SharedResourcesDownloadOperationBucket.class,
                SharedResourcesDownloadOperationList.class,
                SharedResourcePurgeOperation.class,
                SharedResourceUpdateCheckOperation.class,
                SharedResourceUtils.class,
                SignalFactory.class,
                SignInOperation.class,
                SignOutOperation.class,
                SocialShareService.class,
                SplashScreenView.class,
                StorageLocation.class,
                StorageLocationFactory.class,
                StorageSelectorFragment.class,
                StorageUtils.class,
                SlideshowAnimator.class,
                StreamFactory.class,
                TestDpsDownloadTaskFragment.class,
                TestSettingsFragment.class,
                ThreadUtils.class,
                TimeUtils.class,
                UnpinCollectionOperation.class,
                UnversionedReference.class,
                UpdateAccessedTimeOperation.class,
                UpdatePill.class,
                UpgradeHelper.class,
                VersionedEntityMimeTypes.class,
                VideoOverlayTracker.class,
                VideoOverlayView.class,
                VideoOverlayViewModel.class,
                ViewControllerFactory.class,
                ViewFactory.class,
                ViewUtils.class,
                WebViewAuthenticationFragment.class,
                WebOverlayView.class,
                WebViewUtils.class
        },
        library = true,
        staticInjections = {
                ARApp.class,
                Article.class,
                ArticleSharedResource.class,
                Banner.class,
                CardMatrix.class,
                CardTemplate.class,
                Collection.class,
                CollectionChunks.class,
                CollectionElement.class,
                CollectionViewUtils.class,
                ContentElement.class,
                DistilledCardTemplate.class,
                DynamicBanner.class,
                DynamicBannerSharedResource.class,
                Entitlement.class,
                FilteredCollectionData.class,
                Layout.class,
                LayoutCardTemplate.class,
                MasterAccount.class,
                MuPdfLibrary.class,
                PagedChunk.class,
                PdfUtils.class,
                PinNotificationService.class,
                PreflightPublication.class,
                PreflightModel.class,
                ProofingService.class,
                Publication.class,
                SharedResource.class,
                SignalingHashMap.class,
                SignalingArrayList.class,
                UnversionedReference.class,
                UriUtils.class
        }
)
public class ApplicationModule {
    // Application instance read by the application, context, graph and resources providers and by
    // providesApplicationOpenHelper. Only the one-argument constructor assigns it, and nothing
    // reassigns it afterwards.
    private MainApplication _app;

    // Stores the given application for the providers below, which hand it out as is. A null
    // argument makes provideApplication, provideMainApplication and provideContext return null,
    // and makes the graph, resources and database-helper providers throw NullPointerException.
    public ApplicationModule(MainApplication application) {
        _app = application;
    }


    // The adapter's newModule() calls this constructor. It leaves _app null.
    @SuppressWarnings("UnusedDeclaration")
    public ApplicationModule() {
    }

    // Not @Singleton, so the graph calls this on each request. The field read returns the same
    // object every time anyway.
    @Provides Application provideApplication() {
        return _app;
    }

    // Same object as provideApplication, typed as the concrete MainApplication so callers can use
    // its own methods such as getApplicationGraph().
    @Provides MainApplication provideMainApplication() {
        return _app;
    }

    // Anything injected with Context receives the application object, whose lifetime is the
    // process, and never an Activity.
    @Provides Context provideContext() {
        return _app;
    }

    // A graph built from this module can only be created after the module exists. The graph is
    // therefore fetched from the application on each call instead of being held in a field.
    @Provides ObjectGraph provideGraph() {
        return _app.getApplicationGraph();
    }

    // No caching: each request calls getResources() on the application again.
    @Provides Resources provideResources() {
        return _app.getResources();
    }

    // @Singleton keeps one helper per graph, so this body runs only on the first request for
    // ApplicationOpenHelper.
    @Provides
    @Singleton ApplicationOpenHelper providesApplicationOpenHelper(Context appContext) {
        // Records ApplicationOpenHelper as the helper class ORMLite's OpenHelperManager should
        // create, before the lookup that follows asks for that same class.
        OpenHelperManager.setOpenHelperClass(ApplicationOpenHelper.class);
        // OpenHelperManager constructs the helper itself and keeps one shared, use-counted
        // instance. Each getHelper call raises that count, and with @Singleton this call happens
        // once per graph.
        ApplicationOpenHelper helper = OpenHelperManager.getHelper(appContext, ApplicationOpenHelper
                .class);
        // ORMLite, not Dagger, built the helper, so any @Inject fields it declares stay empty
        // until this members-injection call. The "members/" entry for ApplicationOpenHelper in
        // injects is what lets the graph accept the call.
        _app.getApplicationGraph().inject(helper);
        // The helper is returned only after injection, so no consumer sees it half-initialised.
        return helper;
    }

    // One factory object, created with no arguments and shared by every class that injects
    // AnimatorSetFactory.
    @Provides
    @Singleton AnimatorSetFactory provideAnimatorSetFactory() {
        return new AnimatorSetFactory();
    }

    @Provides
    @Singleton ConnectivityManager provideConnectivityManager() {
        // Looks the service up through the static MainApplication.getAppContext() rather than
        // _app. Android returns a ConnectivityManager for CONNECTIVITY_SERVICE, hence the cast.
        // With @Singleton, the lookup happens once per graph.
        return (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
    }

    @Provides
    @Singleton ReferralMetrics provideReferralMetrics() {
        // A fresh ReferralMetrics, held for the life of the graph by @Singleton.
        return new ReferralMetrics();
    }

    @Provides
    @Singleton ScheduledExecutorService provideScheduledExecutor() {
        // Six core threads shared by every user of the executor. Tasks due at the same time beyond
        // six wait in the pool's unbounded queue. For example, eight tasks scheduled for the same
        // instant run six at once, and the other two start as threads free up. Threads come from
        // ThreadUtils' factory under the "ScheduledExecutor" label.
        return Executors.newScheduledThreadPool(6,
                ThreadUtils.getNamedThreadFactory("ScheduledExecutor"));
    }

    @Provides
    @Singleton OkHttpClient provideHttpClient() {
        // A default-configured OkHttpClient; @Singleton makes it the one client for the whole
        // graph.
        return new OkHttpClient();
    }

    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        // No separate object is created: the EntitlementService parameter is returned as the
        // AuthenticationProvider, which compiles only because EntitlementService is an
        // AuthenticationProvider. Whether this is the same instance other classes get for
        // EntitlementService depends on how that type is bound. @Singleton here keeps the first
        // one received.
        return entitlementService;
    }

    @Provides
    @Singleton JsonFactory provideJsonFactory() {
        // Jackson's JsonFactory can be shared once configured, so one instance can serve every
        // parser and generator that the graph's users create from it.
        return new JsonFactory();
    }

    @Provides
    @Singleton PurchasingService providePurchasingService(SettingsService settingsService) {
        // Chooses by marketplace once per graph. If settingsService.getMarketplace() returns
        // Marketplace.GOOGLE, the result is a new GooglePurchasingService. For any other value,
        // including null, the method returns null. Because of @Singleton, that choice holds for
        // the graph's lifetime, and a later change in settings does not reach existing injections.
        return settingsService.getMarketplace() == Marketplace.GOOGLE ?
                new GooglePurchasingService() : null;
    }
}
