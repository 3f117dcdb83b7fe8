/*
 * Registers ApplicationModule's provider methods with the Dagger 1 runtime. The constructor passes
 * the base ModuleAdapter the module's members-injection keys, its static-injection classes and its
 * flags. getBindings() then contributes one binding per provided type, keyed by that type's fully
 * qualified name. Each nested adapter wraps the one module instance. Adapters whose module method
 * takes parameters are first given attach() by the linker, which resolves each parameter's key to
 * another binding, and they report those bindings through getDependencies() for graph validation.
 * get() then calls the module method with the resolved values, so attach() must run before get().
 */
package com.cyviren.travelbrochures;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.fasterxml.jackson.core.JsonFactory;
import com.squareup.okhttp.OkHttpClient;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.auth.AuthenticationProvider;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.content.overlays.AnimatorSetFactory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.persistence.ApplicationOpenHelper;
import com.cyviren.travelbrochures.purchasing.PurchasingService;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * A manager of modules and a factory for method-specific module instances.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Members-injection keys for every class the graph may inject into directly. Each key is the
   * class's binary name prefixed with "members/", the form Dagger 1 uses for members keys;
   * provides keys use the bare type name. Nested classes keep the $ separator, as in
   * OverlayActionTasks$OpenLinkActionTask. The entries follow the injects array on
   * ApplicationModule. The graph checks ObjectGraph.inject() calls against this list and refuses a
   * class that is not in it as an injection target.
   */
  private static final String[] INJECTS = new String[] {
      "members/com.cyviren.travelbrochures.library.settings.AcknowledgementActivity",
      "members/com.cyviren.travelbrochures.utils.ActivityLifecycleService",
      "members/com.cyviren.travelbrochures.utils.AlertUtils",
      "members/com.cyviren.travelbrochures.utils.AmasParser",
      "members/com.cyviren.travelbrochures.analytics.AnalyticsAppEvents",
      "members/com.cyviren.travelbrochures.analytics.AnalyticsTracker",
      "members/com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager",
      "members/com.cyviren.travelbrochures.persistence.ApplicationOpenHelper",
      "members/com.cyviren.travelbrochures.model.Article",
      "members/com.cyviren.travelbrochures.model.joins.ArticleSharedResource",
      "members/com.cyviren.travelbrochures.analytics.ArticleEvents",
      "members/com.cyviren.travelbrochures.utils.ArticlesJsonParser",
      "members/com.cyviren.travelbrochures.collectionview.controller.ArticleViewController",
      "members/com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils",
      "members/com.cyviren.travelbrochures.articlemodel.parser.ArticleXmlReader",
      "members/com.cyviren.travelbrochures.content.AssetView",
      "members/com.cyviren.travelbrochures.auth.AuthenticationHandler",
      "members/com.cyviren.travelbrochures.auth.AuthenticationHandlerFactory",
      "members/com.cyviren.travelbrochures.auth.AuthProgressDialogFactory",
      "members/com.cyviren.travelbrochures.utils.BackdoorUtils",
      "members/com.cyviren.travelbrochures.content.overlays.BackgroundAudioService",
      "members/com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor",
      "members/com.cyviren.travelbrochures.model.Banner",
      "members/com.cyviren.travelbrochures.analytics.BannerEvents",
      "members/com.cyviren.travelbrochures.content.overlays.binding.BindingsFactory",
      "members/com.cyviren.travelbrochures.image.BitmapFactory",
      "members/com.cyviren.travelbrochures.image.BitmapPool",
      "members/com.cyviren.travelbrochures.utils.BitmapUtils",
      "members/com.cyviren.travelbrochures.browseview.view.BrowseView",
      "members/com.cyviren.travelbrochures.collectionview.controller.BrowseViewController",
      "members/com.cyviren.travelbrochures.content.overlays.ButtonOverlayView",
      "members/com.cyviren.travelbrochures.model.CardTemplate",
      "members/com.cyviren.travelbrochures.chrome.ChromeCustomization",
      "members/com.cyviren.travelbrochures.operation.pinning.ClearPinFlagsOperation",
      "members/com.cyviren.travelbrochures.model.Collection",
      "members/com.cyviren.travelbrochures.collectionview.CollectionActivity",
      "members/com.cyviren.travelbrochures.model.CollectionChunks",
      "members/com.cyviren.travelbrochures.operation.helpers.CollectionDependencyHelper",
      "members/com.cyviren.travelbrochures.operation.download.CollectionDownloadManager",
      "members/com.cyviren.travelbrochures.collectionview.view.CollectionDrawerLayout",
      "members/com.cyviren.travelbrochures.model.joins.CollectionElement",
      "members/com.cyviren.travelbrochures.operation.collection.CollectionElementsDownloadOperationBucket",
      "members/com.cyviren.travelbrochures.analytics.CollectionEvents",
      "members/com.cyviren.travelbrochures.collectionview.CollectionFragment",
      "members/com.cyviren.travelbrochures.operation.collection.CollectionLoadElementsOperation",
      "members/com.cyviren.travelbrochures.operation.collection.CollectionLoadMoreElementsOperation",
      "members/com.cyviren.travelbrochures.operation.update.CollectionUpdateCheckOperation",
      "members/com.cyviren.travelbrochures.operation.update.CollectionVisibilityCheckOperation",
      "members/com.cyviren.travelbrochures.operation.purge.CollectionPurgeOperation",
      "members/com.cyviren.travelbrochures.operation.refresh.CollectionRefreshOperation",
      "members/com.cyviren.travelbrochures.operation.update.CollectionSharedResourceUpdateCheckOperation",
      "members/com.cyviren.travelbrochures.operation.update.CollectionSharedResourceUpdateCheckOperationBucket",
      "members/com.cyviren.travelbrochures.collectionview.controller.CollectionViewController",
      "members/com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils",
      "members/com.cyviren.travelbrochures.model.ContentElement",
      "members/com.cyviren.travelbrochures.content.ContentFactory",
      "members/com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory",
      "members/com.cyviren.travelbrochures.extensibility.context.CQMContext",
      "members/com.cyviren.travelbrochures.extensibility.user.CQMUser",
      "members/com.cyviren.travelbrochures.content.overlays.CrossfadeOverlayView",
      "members/com.cyviren.travelbrochures.content.CrossfadeView",
      "members/com.cyviren.travelbrochures.content.overlays.CustomVideoControls",
      "members/com.cyviren.travelbrochures.content.overlays.CustomVideoView",
      "members/com.cyviren.travelbrochures.utils.DatabaseUtils",
      "members/com.cyviren.travelbrochures.utils.DeviceUtils",
      "members/com.cyviren.travelbrochures.utils.DownloadAndParseArticlesJsonOperation",
      "members/com.cyviren.travelbrochures.glide.DpsContentElementFetcher",
      "members/com.cyviren.travelbrochures.webview.DpsCordovaWebViewFactory",
      "members/com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager",
      "members/com.cyviren.travelbrochures.downloadmanager.DpsDownloadRunnable",
      "members/com.cyviren.travelbrochures.downloadmanager.DpsDownloadRunnableFactory",
      "members/com.cyviren.travelbrochures.push.DpsGcmListenerService",
      "members/com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector",
      "members/com.cyviren.travelbrochures.collectionview.gesture.DpsGestureListener",
      "members/com.cyviren.travelbrochures.glide.DpsOkHttpFetcher",
      "members/com.cyviren.travelbrochures.webview.DpsPluginJSInterceptor",
      "members/com.cyviren.travelbrochures.glide.DpsSafeKeyGenerator",
      "members/com.cyviren.travelbrochures.webview.DpsSystemWebView",
      "members/com.cyviren.travelbrochures.webview.DpsSystemWebViewClient",
      "members/com.cyviren.travelbrochures.webview.DpsWebViewGestureListener",
      "members/com.cyviren.travelbrochures.webview.DpsWebViewJavascriptInterface",
      "members/com.cyviren.travelbrochures.collectionview.drawer.DrawerItemHolder",
      "members/com.cyviren.travelbrochures.collectionview.drawer.DrawerView",
      "members/com.cyviren.travelbrochures.model.DynamicBanner",
      "members/com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource",
      "members/com.cyviren.travelbrochures.model.DynamicContent",
      "members/com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperation",
      "members/com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperationBucket",
      "members/com.cyviren.travelbrochures.operation.download.DynamicContentDownloadAndParseOperationList",
      "members/com.cyviren.travelbrochures.articlemodel.parser.DynamicContentManifestXmlReader",
      "members/com.cyviren.travelbrochures.operation.purge.DynamicContentPurgeOperation",
      "members/com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource",
      "members/com.cyviren.travelbrochures.operation.download.DynamicContentUpdateAndDownloadOperationList",
      "members/com.cyviren.travelbrochures.operation.download.DynamicContentUpdateOperationList",
      "members/com.cyviren.travelbrochures.entitlement.Entitlement",
      "members/com.cyviren.travelbrochures.entitlement.EntitlementParser",
      "members/com.cyviren.travelbrochures.entitlement.EntitlementService",
      "members/com.cyviren.travelbrochures.model.Entity",
      "members/com.cyviren.travelbrochures.utils.EntityDeliveryServiceParser",
      "members/com.cyviren.travelbrochures.model.factory.EntityFactory",
      "members/com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation",
      "members/com.cyviren.travelbrochures.operation.update.EntityUpdateCheckOperation",
      "members/com.cyviren.travelbrochures.utils.ExtensibilityUtils",
      "members/com.cyviren.travelbrochures.utils.ExternalIntentHandler",
      "members/com.cyviren.travelbrochures.utils.FileUtils",
      "members/com.cyviren.travelbrochures.model.FilteredCollection",
      "members/com.cyviren.travelbrochures.collectionview.controller.FixedLayoutArticleContentViewController",
      "members/com.cyviren.travelbrochures.utils.ExceptionUtils",
      "members/com.cyviren.travelbrochures.model.FilteredCollectionData",
      "members/com.cyviren.travelbrochures.articlemodel.parser.FolioXmlReader",
      "members/com.cyviren.travelbrochures.utils.FontUtils",
      "members/com.cyviren.travelbrochures.content.overlays.FullscreenCustomVideoControls",
      "members/com.cyviren.travelbrochures.content.overlays.FullscreenVideoActivity",
      "members/com.cyviren.travelbrochures.collectionview.controller.HtmlArticleContentViewController",
      "members/com.cyviren.travelbrochures.content.HtmlAssetView",
      "members/com.cyviren.travelbrochures.browseview.view.HtmlCardView",
      "members/com.cyviren.travelbrochures.browseview.view.HtmlCardWebView",
      "members/com.cyviren.travelbrochures.utils.HttpUtils",
      "members/com.cyviren.travelbrochures.browseview.view.ImageCardView",
      "members/com.cyviren.travelbrochures.content.overlays.ImageOverlayView",
      "members/com.cyviren.travelbrochures.content.overlays.ImagePanOverlayView",
      "members/com.cyviren.travelbrochures.content.overlays.ImageSequenceOverlayView",
      "members/com.cyviren.travelbrochures.InAppBrowserActivity",
      "members/com.cyviren.travelbrochures.webview.InAppBrowserClient",
      "members/com.cyviren.travelbrochures.webview.InAppBrowserFragment",
      "members/com.cyviren.travelbrochures.collectionview.view.InvalidateLifecycleButton",
      "members/com.cyviren.travelbrochures.webview.JavascriptEventToViewerGesture",
      "members/com.cyviren.travelbrochures.webview.JupiterHtmlContract",
      "members/com.cyviren.travelbrochures.model.Layout",
      "members/com.cyviren.travelbrochures.model.joins.LayoutCardTemplate",
      "members/com.cyviren.travelbrochures.operation.refresh.LayoutRefreshOperation",
      "members/com.cyviren.travelbrochures.logging.LoggingService",
      "members/com.cyviren.travelbrochures.operation.download.ManifestJsonDownloadOperation",
      "members/com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader",
      "members/com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonParser",
      "members/com.cyviren.travelbrochures.operation.download.ManifestJsonParseOperation",
      "members/com.cyviren.travelbrochures.operation.download.ManifestXmlDownloadOperation",
      "members/com.cyviren.travelbrochures.operation.download.ManifestXmlParseOperation",
      "members/com.cyviren.travelbrochures.model.preflight.MasterAccount",
      "members/com.cyviren.travelbrochures.content.MediaPlaybackManager",
      "members/com.cyviren.travelbrochures.utils.MediaUtils",
      "members/com.cyviren.travelbrochures.content.MemoryManager",
      "members/com.cyviren.travelbrochures.collectionview.paywall.MeteringDwellManager",
      "members/com.cyviren.travelbrochures.persistence.ModelObjectCache",
      "members/com.cyviren.travelbrochures.content.overlays.MultiStateOverlayView",
      "members/com.cyviren.travelbrochures.auth.NativeAuthenticationFragment",
      "members/com.cyviren.travelbrochures.collectionview.controller.NavigationController",
      "members/com.cyviren.travelbrochures.utils.concurrent.NetworkExecutor",
      "members/com.cyviren.travelbrochures.utils.NetworkUtils",
      "members/com.cyviren.travelbrochures.utils.NotificationHelper",
      "members/com.cyviren.travelbrochures.operation.OperationFactory",
      "members/com.cyviren.travelbrochures.operation.OperationManager",
      "members/com.cyviren.travelbrochures.collectionview.view.OperationProgressBar",
      "members/com.cyviren.travelbrochures.collectionview.view.OperationProgressWheel",
      "members/com.cyviren.travelbrochures.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
      "members/com.cyviren.travelbrochures.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
      "members/com.cyviren.travelbrochures.content.overlays.binding.OverlayBindingActionService",
      "members/com.cyviren.travelbrochures.analytics.OverlayTracker",
      "members/com.cyviren.travelbrochures.model.PagedChunk",
      "members/com.cyviren.travelbrochures.collectionview.paywall.PaywallDialogFragment",
      "members/com.cyviren.travelbrochures.content.PdfAssetView",
      "members/com.cyviren.travelbrochures.collectionview.controller.PdfFitWidthArticleContentViewController",
      "members/com.cyviren.travelbrochures.pdf.PdfManager",
      "members/com.cyviren.travelbrochures.placeholder.peekaboo.PeekabooManager",
      "members/com.cyviren.travelbrochures.persistence.PersistenceManager",
      "members/com.cyviren.travelbrochures.operation.PersistenceUtils",
      "members/com.cyviren.travelbrochures.operation.pinning.PinCollectionArticlesOperation",
      "members/com.cyviren.travelbrochures.operation.pinning.PinCollectionBrowsePageOperation",
      "members/com.cyviren.travelbrochures.operation.pinning.PinCollectionPagedChunksOperation",
      "members/com.cyviren.travelbrochures.collectionview.pinning.PinCollectionDialogFragment",
      "members/com.cyviren.travelbrochures.operation.pinning.PinCollectionDynamicBannersOperationList",
      "members/com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList",
      "members/com.cyviren.travelbrochures.collectionview.pinning.PinManager",
      "members/com.cyviren.travelbrochures.collectionview.pinning.PinNotificationService",
      "members/com.cyviren.travelbrochures.collectionview.pinning.PinUtils",
      "members/com.cyviren.travelbrochures.utils.PreferencesService",
      "members/com.cyviren.travelbrochures.operation.prefetch.PrefetchCardOperationList",
      "members/com.cyviren.travelbrochures.preflightview.PreflightLoginActivity",
      "members/com.cyviren.travelbrochures.preflightview.PreflightDrawerActivity",
      "members/com.cyviren.travelbrochures.preflightview.PreflightModel",
      "members/com.cyviren.travelbrochures.preflightview.PreflightProfileActivity",
      "members/com.cyviren.travelbrochures.preflightview.PreflightProjectsAdapter",
      "members/com.cyviren.travelbrochures.preflightview.PreflightProjectsFragment",
      "members/com.cyviren.travelbrochures.model.preflight.PreflightPublication",
      "members/com.cyviren.travelbrochures.proofing.ProofingService",
      "members/com.cyviren.travelbrochures.proofing.ProofingUtils",
      "members/com.cyviren.travelbrochures.model.Publication",
      "members/com.cyviren.travelbrochures.operation.update.PublicationUpdateCheckOperation",
      "members/com.cyviren.travelbrochures.operation.PurchaseOperation",
      "members/com.cyviren.travelbrochures.operation.purge.PurgeManager",
      "members/com.cyviren.travelbrochures.push.PushService",
      "members/com.cyviren.travelbrochures.operation.RefreshEntitlementsOperation",
      "members/com.cyviren.travelbrochures.operation.RefreshOffersOperation",
      "members/com.cyviren.travelbrochures.operation.download.RefreshProductIdsOperation",
      "members/com.cyviren.travelbrochures.push.RegistrationIntentService",
      "members/com.cyviren.travelbrochures.content.RendererFactory",
      "members/com.cyviren.travelbrochures.content.overlays.ScrollableFrameOverlayView",
      "members/com.cyviren.travelbrochures.utils.factories.ScrollerFactory",
      "members/com.cyviren.travelbrochures.content.ScrollView2D",
      "members/com.cyviren.travelbrochures.placeholder.SdcardBrowserFragment",
      "members/com.cyviren.travelbrochures.analytics.SearchEvents",
      "members/com.cyviren.travelbrochures.operation.refresh.SearchRefreshOperation",
      "members/com.cyviren.travelbrochures.operation.pinning.SetPinInProgressOperation",
      "members/com.cyviren.travelbrochures.operation.pinning.SetPinnedOperation",
      "members/com.cyviren.travelbrochures.operation.pinning.SetPinnedWithErrorOperation",
      "members/com.cyviren.travelbrochures.operation.download.SetSharedResourcesOperation",
      "members/com.cyviren.travelbrochures.library.settings.SettingsActivity",
      "members/com.cyviren.travelbrochures.library.settings.SettingsFragment",
      "members/com.cyviren.travelbrochures.configuration.SettingsService",
      "members/com.cyviren.travelbrochures.utils.SharedPreferencesFactory",
      "members/com.cyviren.travelbrochures.model.SharedResource",
      "members/com.cyviren.travelbrochures.operation.download.SharedResourceJsonDownloadOperation",
      "members/com.cyviren.travelbrochures.operation.download.SharedResourceJsonParseOperation",
      "members/com.cyviren.travelbrochures.operation.download.SharedResourceDownloadOperation",
      "members/com.cyviren.travelbrochures.operation.download.SharedResourceDownloadOperationList",
      "members/com.cyviren.travelbrochures.operation.download.SharedResourcesDownloadOperationBucket",
      "members/com.cyviren.travelbrochures.operation.download.SharedResourcesDownloadOperationList",
      "members/com.cyviren.travelbrochures.operation.purge.SharedResourcePurgeOperation",
      "members/com.cyviren.travelbrochures.operation.update.SharedResourceUpdateCheckOperation",
      "members/com.cyviren.travelbrochures.utils.SharedResourceUtils",
      "members/com.cyviren.travelbrochures.signal.SignalFactory",
      "members/com.cyviren.travelbrochures.operation.SignInOperation",
      "members/com.cyviren.travelbrochures.operation.SignOutOperation",
      "members/com.cyviren.travelbrochures.socialshare.SocialShareService",
      "members/com.cyviren.travelbrochures.collectionview.view.SplashScreenView",
      "members/com.cyviren.travelbrochures.utils.StorageLocation",
      "members/com.cyviren.travelbrochures.utils.StorageLocationFactory",
      "members/com.cyviren.travelbrochures.library.settings.StorageSelectorFragment",
      "members/com.cyviren.travelbrochures.utils.StorageUtils",
      "members/com.cyviren.travelbrochures.content.overlays.SlideshowAnimator",
      "members/com.cyviren.travelbrochures.utils.factories.StreamFactory",
      "members/com.cyviren.travelbrochures.placeholder.TestDpsDownloadTaskFragment",
      "members/com.cyviren.travelbrochures.placeholder.TestSettingsFragment",
      "members/com.cyviren.travelbrochures.utils.concurrent.ThreadUtils",
      "members/com.cyviren.travelbrochures.utils.TimeUtils",
      "members/com.cyviren.travelbrochures.operation.pinning.UnpinCollectionOperation",
      "members/com.cyviren.travelbrochures.model.joins.UnversionedReference",
      "members/com.cyviren.travelbrochures.operation.purge.UpdateAccessedTimeOperation",
      "members/com.cyviren.travelbrochures.browseview.view.UpdatePill",
      "members/com.cyviren.travelbrochures.persistence.UpgradeHelper",
      "members/com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes",
      "members/com.cyviren.travelbrochures.analytics.VideoOverlayTracker",
      "members/com.cyviren.travelbrochures.content.overlays.VideoOverlayView",
      "members/com.cyviren.travelbrochures.collectionview.model.VideoOverlayViewModel",
      "members/com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory",
      "members/com.cyviren.travelbrochures.utils.factories.ViewFactory",
      "members/com.cyviren.travelbrochures.utils.ViewUtils",
      "members/com.cyviren.travelbrochures.auth.WebViewAuthenticationFragment",
      "members/com.cyviren.travelbrochures.content.overlays.web.WebOverlayView",
      "members/com.cyviren.travelbrochures.web.WebViewUtils",
  };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
      com.adobe.reader.ARApp.class,
      com.cyviren.travelbrochures.model.Article.class,
      com.cyviren.travelbrochures.model.joins.ArticleSharedResource.class,
      com.cyviren.travelbrochures.model.Banner.class,
      com.cyviren.travelbrochures.model.CardMatrix.class,
      com.cyviren.travelbrochures.model.CardTemplate.class,
      com.cyviren.travelbrochures.model.Collection.class,
      com.cyviren.travelbrochures.model.CollectionChunks.class,
      com.cyviren.travelbrochures.model.joins.CollectionElement.class,
      com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils.class,
      com.cyviren.travelbrochures.model.ContentElement.class,
      com.cyviren.travelbrochures.model.DistilledCardTemplate.class,
      com.cyviren.travelbrochures.model.DynamicBanner.class,
      com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource.class,
      com.cyviren.travelbrochures.entitlement.Entitlement.class,
      com.cyviren.travelbrochures.model.FilteredCollectionData.class,
      com.cyviren.travelbrochures.model.Layout.class,
      com.cyviren.travelbrochures.model.joins.LayoutCardTemplate.class,
      com.cyviren.travelbrochures.model.preflight.MasterAccount.class,
      com.cyviren.travelbrochures.pdf.MuPdfLibrary.class,
      com.cyviren.travelbrochures.model.PagedChunk.class,
      com.cyviren.travelbrochures.utils.PdfUtils.class,
      com.cyviren.travelbrochures.collectionview.pinning.PinNotificationService.class,
      com.cyviren.travelbrochures.model.preflight.PreflightPublication.class,
      com.cyviren.travelbrochures.preflightview.PreflightModel.class,
      com.cyviren.travelbrochures.proofing.ProofingService.class,
      com.cyviren.travelbrochures.model.Publication.class,
      com.cyviren.travelbrochures.model.SharedResource.class,
      com.cyviren.travelbrochures.signal.collection.SignalingHashMap.class,
      com.cyviren.travelbrochures.signal.collection.SignalingArrayList.class,
      com.cyviren.travelbrochures.model.joins.UnversionedReference.class,
      com.cyviren.travelbrochures.utils.UriUtils.class,
  };
  /**
   * Empty: the module pulls in no other modules. Parameters its providers need but it does not
   * bind itself, SettingsService and EntitlementService, have to be resolved by the graph through
   * other means.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public ApplicationModule$$ModuleAdapter() {
    // The arguments follow ModuleAdapter's order: the module class, the injectable keys, the
    // static-injection classes, overrides = false, the includes, complete = true and library =
    // true. overrides = false means these bindings do not replace another module's bindings for
    // the same key. complete = true means the resulting graph is checked for unsatisfied
    // dependencies. library = true means bindings no entry point uses are not reported. These last
    // two match the @Module annotation, where complete keeps its default and library is set
    // explicitly.
    super(com.cyviren.travelbrochures.ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false,
        INCLUDES, true /*complete*/, true /*library*/);
  }

  /**
   * Used when the runtime needs a module instance it was not given. It goes through
   * ApplicationModule's no-argument constructor, so the returned module's _app field is left
   * unassigned.
   */
  @Override public ApplicationModule newModule() {
    return new ApplicationModule();
  }

  @Override public void getBindings(BindingsGroup map, ApplicationModule module) {
    // Application, MainApplication and Context are three separate keys, but all three bindings
    // return the same _app object. A class injecting Context and one injecting Application
    // therefore receive one instance.
    map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    map.contributeProvidesBinding("com.cyviren.travelbrochures.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    // This is the binding that ProvidesApplicationOpenHelperProvidesAdapter resolves in attach(),
    // because both use the key "android.content.Context". Renaming either string would break that
    // link.
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    // Binding the ObjectGraph itself lets injected classes reach the graph through ordinary
    // injection.
    map.contributeProvidesBinding("dagger.ObjectGraph", new ProvideGraphProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.cyviren.travelbrochures.persistence.ApplicationOpenHelper", new ProvidesApplicationOpenHelperProvidesAdapter(module));
    map.contributeProvidesBinding("com.cyviren.travelbrochures.content.overlays.AnimatorSetFactory", new ProvideAnimatorSetFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", new ProvideReferralMetricsProvidesAdapter(module));
    // The key is the ScheduledExecutorService interface. A class that injects the concrete pool
    // type would not match this key and would not get the shared pool.
    map.contributeProvidesBinding("java.util.concurrent.ScheduledExecutorService", new ProvideScheduledExecutorProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.okhttp.OkHttpClient", new ProvideHttpClientProvidesAdapter(module));
    // AuthenticationProvider has its own key even though the module returns the EntitlementService
    // it is handed. Injecting either of the two types goes through a different binding.
    map.contributeProvidesBinding("com.cyviren.travelbrochures.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
    // This key can resolve to null, because the module method returns null for any marketplace
    // other than GOOGLE.
    map.contributeProvidesBinding("com.cyviren.travelbrochures.purchasing.PurchasingService", new ProvidePurchasingServiceProvidesAdapter(module));
  }

  /**
   * A {@code Binding<PurchasingService>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvidePurchasingServiceProvidesAdapter extends ProvidesBinding<PurchasingService> implements Provider<PurchasingService> {
    /**
     * The module whose providePurchasingService method get() calls. getBindings() passes this same
     * object to every adapter.
     */
    private final ApplicationModule module;

    /**
     * Binding for the SettingsService parameter. It stays null until attach() runs, so calling
     * get() before linking would throw NullPointerException.
     */
    private Binding<SettingsService> settingsService;

    public ProvidePurchasingServiceProvidesAdapter(ApplicationModule module) {
      // Arguments are the key, singleton = true to match @Singleton on the module method, and the
      // module and method names that identify where this binding comes from.
      super("com.cyviren.travelbrochures.purchasing.PurchasingService", true, "com.cyviren.travelbrochures.ApplicationModule", "providePurchasingService");
      this.module = module;
      // Marks the binding as coming from a library module, matching library = true. The graph
      // therefore does not flag it when no entry point injects PurchasingService.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // requestBinding resolves the SettingsService key. It names ApplicationModule as the
      // requester and passes this class's loader for locating any adapter the key needs. The
      // unchecked cast holds because the key names that exact type.
      settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports only the provision dependency. The second set, for members-injection dependencies,
      // stays empty because this binding builds its result by calling the module, not by field
      // injection.
      getBindings.add(settingsService);
    }

    @Override
    public PurchasingService get() {
      // Resolves SettingsService through its binding on each call and hands it to the module.
      // Whether repeated requests reach this body depends on the runtime's singleton handling,
      // which is set up from the flag passed to super.
      return module.providePurchasingService(settingsService.get());
    }
  }

  /**
   * A {@code Binding<JsonFactory>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
    private final ApplicationModule module;

    /**
     * The module method takes no parameters, so unlike the PurchasingService adapter this one
     * overrides neither attach() nor getDependencies().
     */
    public ProvideJsonFactoryProvidesAdapter(ApplicationModule module) {
      // singleton = true mirrors @Singleton on provideJsonFactory, so the graph hands out one
      // shared Jackson JsonFactory.
      super("com.fasterxml.jackson.core.JsonFactory", true, "com.cyviren.travelbrochures.ApplicationModule", "provideJsonFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public JsonFactory get() {
      // The module method builds a new JsonFactory on each call. Sharing across the graph comes
      // only from the singleton flag.
      return module.provideJsonFactory();
    }
  }

  /**
   * A {@code Binding<AuthenticationProvider>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
    private final ApplicationModule module;

    /**
     * Binding for the EntitlementService parameter; null until attach() fills it.
     */
    private Binding<EntitlementService> entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      super("com.cyviren.travelbrochures.auth.AuthenticationProvider", true, "com.cyviren.travelbrochures.ApplicationModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The requested key is EntitlementService, not AuthenticationProvider. Requesting this
      // binding's own key would make it depend on itself.
      entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring EntitlementService here lets graph validation see that AuthenticationProvider
      // cannot be produced until EntitlementService can.
      getBindings.add(entitlementService);
    }

    @Override
    public AuthenticationProvider get() {
      // Returns whatever the EntitlementService binding produces, so the AuthenticationProvider
      // handed out is that same service object.
      return module.provideAuthenticationProvider(entitlementService.get());
    }
  }

  /**
   * A {@code Binding<OkHttpClient>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> implements Provider<OkHttpClient> {
    private final ApplicationModule module;

    public ProvideHttpClientProvidesAdapter(ApplicationModule module) {
      // singleton = true, so one OkHttpClient serves every injection site, and any change made to
      // that client is seen by all of them.
      super("com.squareup.okhttp.OkHttpClient", true, "com.cyviren.travelbrochures.ApplicationModule", "provideHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public OkHttpClient get() {
      // Delegates to the module, which builds a default client.
      return module.provideHttpClient();
    }
  }

  /**
   * A {@code Binding<ScheduledExecutorService>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideScheduledExecutorProvidesAdapter extends ProvidesBinding<ScheduledExecutorService> implements Provider<ScheduledExecutorService> {
    private final ApplicationModule module;

    public ProvideScheduledExecutorProvidesAdapter(ApplicationModule module) {
      // The singleton flag matters most here. Without it, each injection would call
      // provideScheduledExecutor again and start a new pool of six threads.
      super("java.util.concurrent.ScheduledExecutorService", true, "com.cyviren.travelbrochures.ApplicationModule", "provideScheduledExecutor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ScheduledExecutorService get() {
      // Returns the module's pool; this adapter never shuts it down.
      return module.provideScheduledExecutor();
    }
  }

  /**
   * A {@code Binding<ReferralMetrics>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideReferralMetricsProvidesAdapter extends ProvidesBinding<ReferralMetrics> implements Provider<ReferralMetrics> {
    private final ApplicationModule module;

    public ProvideReferralMetricsProvidesAdapter(ApplicationModule module) {
      // singleton = true, so every class that injects ReferralMetrics receives the same object.
      super("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", true, "com.cyviren.travelbrochures.ApplicationModule", "provideReferralMetrics");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ReferralMetrics get() {
      // The module constructs the object with no inputs.
      return module.provideReferralMetrics();
    }
  }

  /**
   * A {@code Binding<ConnectivityManager>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager> implements Provider<ConnectivityManager> {
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      // singleton = true caches the system service that the module looks up on the first request.
      super("android.net.ConnectivityManager", true, "com.cyviren.travelbrochures.ApplicationModule", "provideConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ConnectivityManager get() {
      // The module obtains the service through the static MainApplication.getAppContext(), not
      // through the _app field.
      return module.provideConnectivityManager();
    }
  }

  /**
   * A {@code Binding<AnimatorSetFactory>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideAnimatorSetFactoryProvidesAdapter extends ProvidesBinding<AnimatorSetFactory> implements Provider<AnimatorSetFactory> {
    private final ApplicationModule module;

    public ProvideAnimatorSetFactoryProvidesAdapter(ApplicationModule module) {
      // One factory instance is shared across the graph. This binding has no inputs, so it needs
      // no linking step.
      super("com.cyviren.travelbrochures.content.overlays.AnimatorSetFactory", true, "com.cyviren.travelbrochures.ApplicationModule", "provideAnimatorSetFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AnimatorSetFactory get() {
      return module.provideAnimatorSetFactory();
    }
  }

  /**
   * A {@code Binding<ApplicationOpenHelper>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvidesApplicationOpenHelperProvidesAdapter extends ProvidesBinding<ApplicationOpenHelper> implements Provider<ApplicationOpenHelper> {
    private final ApplicationModule module;

    /**
     * The Context used to open the database helper. The module method's parameter is named
     * appContext.
     */
    private Binding<Context> appContext;

    public ProvidesApplicationOpenHelperProvidesAdapter(ApplicationModule module) {
      // singleton = true matters here because each call to the module method runs the ORMLite
      // lookup and a members-injection pass again.
      super("com.cyviren.travelbrochures.persistence.ApplicationOpenHelper", true, "com.cyviren.travelbrochures.ApplicationModule", "providesApplicationOpenHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Resolves to ProvideContextProvidesAdapter's binding, so the helper is opened with the
      // application object itself.
      appContext = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declares the Context dependency so the graph confirms a Context binding exists before this
      // helper can be requested.
      getBindings.add(appContext);
    }

    @Override
    public ApplicationOpenHelper get() {
      // Runs the module's ORMLite lookup with the resolved Context. The module also injects the
      // returned helper's members before handing it back.
      return module.providesApplicationOpenHelper(appContext.get());
    }
  }

  /**
   * A {@code Binding<Resources>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
    private final ApplicationModule module;

    public ProvideResourcesProvidesAdapter(ApplicationModule module) {
      // singleton = false because provideResources has no @Singleton, so each request calls
      // _app.getResources() again.
      super("android.content.res.Resources", false, "com.cyviren.travelbrochures.ApplicationModule", "provideResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Resources get() {
      // No dependencies; the module reads the resources from its stored application.
      return module.provideResources();
    }
  }

  /**
   * A {@code Binding<ObjectGraph>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
    private final ApplicationModule module;

    public ProvideGraphProvidesAdapter(ApplicationModule module) {
      // Not a singleton: each request asks the application for its graph again instead of holding
      // a copy.
      super("dagger.ObjectGraph", false, "com.cyviren.travelbrochures.ApplicationModule", "provideGraph");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ObjectGraph get() {
      // Returns what the application's getApplicationGraph() gives back at the time of the
      // request.
      return module.provideGraph();
    }
  }

  /**
   * A {@code Binding<Context>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      // Not a singleton, but the module returns the same _app field on every call, so caching
      // would change nothing.
      super("android.content.Context", false, "com.cyviren.travelbrochures.ApplicationModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // Hands back the application object typed as Context.
      return module.provideContext();
    }
  }

  /**
   * A {@code Binding<MainApplication>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      // Same object as the Application and Context bindings, exposed under the concrete
      // MainApplication type.
      super("com.cyviren.travelbrochures.MainApplication", false, "com.cyviren.travelbrochures.ApplicationModule", "provideMainApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainApplication get() {
      // No dependencies and no caching; a plain read of the module's field.
      return module.provideMainApplication();
    }
  }

  /**
   * A {@code Binding<Application>} implementation which satisfies a Dagger
   * dependency by invoking an {@code @Provides}-annotated method on a module.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> implements Provider<Application> {
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      // Registered first in getBindings(), but lookups go by key, so that position has no effect.
      super("android.app.Application", false, "com.cyviren.travelbrochures.ApplicationModule", "provideApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Application get() {
      // Returns the module's stored application. Under the no-argument constructor that field is
      // never assigned.
      return module.provideApplication();
    }
  }
}
