/*
 * Builds every operation object used for sign-in, content download and parsing, refresh, update
 * checks, purchasing, purging and collection pinning. Each creator follows the same order:
 * construct the operation, let the application graph inject its own @Inject fields, call
 * postConstruct, then attach an owner with setOwner. The factory's injected fields are shared by
 * all creators, and some constructors receive them directly. A few creators also pass the factory
 * itself so the new operation holds a reference back to it. All fields are filled from outside
 * after construction, so a factory built with new and never injected fails on its first creator
 * call.
 */
package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.articlemodel.parser.ArticleXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.DynamicContentManifestXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.FolioXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.LoadAtTarget;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Card;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.collection.CollectionElementsDownloadOperationBucket;
import com.cyviren.travelbrochures.operation.collection.CollectionLoadElementsOperation;
import com.cyviren.travelbrochures.operation.collection.CollectionLoadMoreElementsOperation;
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
import com.cyviren.travelbrochures.operation.purge.AbstractPurgeOperation;
import com.cyviren.travelbrochures.operation.purge.CollectionPurgeOperation;
import com.cyviren.travelbrochures.operation.purge.DynamicContentPurgeOperation;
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
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DownloadAndParseArticlesJsonOperation;
import com.cyviren.travelbrochures.utils.DpsActivity;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationFactory
{
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * This field and the ones below are not used by the factory itself; creators only hand them to
     * operation constructors. For example, the download manager goes to the manifest, content,
     * shared-resource and browse-page download operations.
     */
    @Inject
    DpsDownloadManager _downloadManager;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    FileUtils _fileUtils;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    StreamFactory _streamFactory;

    /**
     * Both readers go only to DynamicContentDownloadAndParseOperation. Of the two manifest
     * readers, the XML one goes only to ManifestXmlParseOperation, while the JSON one goes to the
     * manifest JSON parse, shared-resource JSON parse and shared-resource download operations.
     */
    @Inject
    ArticleXmlReader _articleXmlReader;

    @Inject
    FolioXmlReader _folioXmlReader;

    @Inject
    DynamicContentManifestXmlReader _manifestXmlReader;

    @Inject
    ManifestJsonReader _manifestJsonReader;

    /**
     * Passed only to the shared-resource JSON download, shared-resource download and browse-page
     * pinning operations.
     */
    @Inject
    BackgroundExecutor _executor;

    @Inject
    SettingsService _settingsService;

    /**
     * Passed only to ManifestXmlParseOperation and SharedResourceDownloadOperation.
     */
    @Inject
    DatabaseUtils _databaseUtils;

    /**
     * Passed only to DynamicContentDownloadAndParseOperation.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;

    /**
     * Passed only to PinCollectionArticlesOperation.
     */
    @Inject
    SignalFactory _signalFactory;
    
    /**
     * This field and the collection events field below go only to SearchRefreshOperation.
     */
    @Inject
    SearchEvents _searchEvents;
    
    @Inject
    CollectionEvents _collectionEvents;
    
    /**
     * Passed only to the two collection shared-resource update-check creators at the end.
     */
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    @Inject
    public OperationFactory()
    {
    }

    public SignInOperation createSignIn(AuthenticationModel owner, String email, String password)
    {
        // The graph injects the operation before postConstruct runs, so postConstruct can rely on
        // injected fields. The owner is attached last, to a fully set-up operation. Sign-in and
        // sign-out use the one-argument setOwner.
        SignInOperation op = new SignInOperation(email, password);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public SignOutOperation createSignOut(AuthenticationModel owner)
    {
        SignOutOperation op = new SignOutOperation();
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public ManifestXmlParseOperation createManifestXmlParse(DynamicContent owner)
    {
        // Unlike most creators, this one passes four collaborators straight from the factory's
        // fields into the constructor and still injects through the graph afterward. The owner is
        // given both to the constructor and to setOwner with true.
        ManifestXmlParseOperation op = new ManifestXmlParseOperation(owner, _fileUtils, _databaseUtils, _streamFactory, _manifestXmlReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public ManifestXmlDownloadOperation createManifestXmlDownload(DynamicContent owner, Collection collection) throws IOException
    {
        // The declared IOException is not caught here; any failure while building or setting up
        // the operation reaches the caller, and no operation is returned.
        ManifestXmlDownloadOperation op = new ManifestXmlDownloadOperation(owner, collection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public DynamicContentDownloadAndParseOperation createDynamicContentDownloadAndParse(DynamicContent owner,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
        // Receives nine of the factory's collaborators through its constructor, more than any
        // other creator; the progress listener is passed through unchanged.
        DynamicContentDownloadAndParseOperation op = new DynamicContentDownloadAndParseOperation(owner, progressListener, _downloadManager,
                _threadUtils, _settingsService, _fileUtils, _streamFactory, _articleXmlReader, _folioXmlReader, _articleViewUtils);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> owner)
    {
        EntityRefreshOperation op = new EntityRefreshOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public CollectionRefreshOperation createCollectionRefreshOperation(Collection owner)
    {
        CollectionRefreshOperation op = new CollectionRefreshOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public SearchRefreshOperation createSearchRefreshOperation(Collection owner)
    {
        // The only creator that passes the search and collection analytics events.
        SearchRefreshOperation op = new SearchRefreshOperation(owner, _searchEvents, _collectionEvents);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public LayoutRefreshOperation createLayoutRefreshOperation(Layout owner)
    {
        LayoutRefreshOperation op = new LayoutRefreshOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> entity)
    {
        EntityUpdateCheckOperation op = new EntityUpdateCheckOperation(entity);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(entity, true);
        return op;
    }

    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> publication)
    {
        PublicationUpdateCheckOperation op = new PublicationUpdateCheckOperation(publication);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(publication, true);
        return op;
    }

    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> entity, boolean isTopLevelCollection, boolean forceVisibilityCheck)
    {
        // Both flags are passed to the operation unchanged; the reference itself, not a loaded
        // collection, becomes the owner.
        CollectionUpdateCheckOperation op = new CollectionUpdateCheckOperation(entity, isTopLevelCollection, forceVisibilityCheck);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(entity, true);
        return op;
    }

    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection)
    {
        CollectionVisibilityCheckOperation op = new CollectionVisibilityCheckOperation(collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption loadOption)
    {
        // The owner here is the paged chunk being extended, not a collection.
        CollectionLoadMoreElementsOperation op = new CollectionLoadMoreElementsOperation(elements, loadOption);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(elements, true);
        return op;
    }

    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection owner, LoadAtTarget loadAtTarget)
    {
        CollectionLoadElementsOperation op = new CollectionLoadElementsOperation(owner, loadAtTarget);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public OperationList createDynamicContentUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement,
            DynamicContent dynamicContent, boolean isPrefetch)
    {
        // List and bucket creators like this one call the one-argument setOwner with the dynamic
        // content, while single operations mostly use the form with true. The return type is
        // widened to OperationList.
        DynamicContentUpdateAndDownloadOperationList op = new DynamicContentUpdateAndDownloadOperationList(collection, collectionElement, dynamicContent,
                isPrefetch);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public OperationList createDynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection collection)
    {
        DynamicContentUpdateOperationList op = new DynamicContentUpdateOperationList(dynamicContent, collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public OperationBucket createDynamicContentDownloadAndParseOperationBucket(DynamicContent dynamicContent, CollectionElement element,
            boolean isPrefetch)
    {
        // Bucket contains all the needed download and parse operations
        DynamicContentDownloadAndParseOperationBucket op = new DynamicContentDownloadAndParseOperationBucket(element, dynamicContent, isPrefetch);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public OperationList createDynamicContentDownloadAndParseOperationList(DynamicContent dynamicContent, CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch)
    {
        // The factory passes itself along with the other arguments, so the list receives this same
        // singleton instance.
        DynamicContentDownloadAndParseOperationList op = new DynamicContentDownloadAndParseOperationList(dynamicContent, collectionElement, progressListener,
                isPrefetch, this);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public AbstractPurgeOperation createPurgeOperation(Purgeable owner)
    {
        AbstractPurgeOperation op;
        // Chooses the purge operation by the owner's runtime type, checking the branches in order:
        // DynamicContent, then SharedResource, then Collection. For example, a SharedResource
        // owner skips the first test and gets a SharedResourcePurgeOperation. Any other Purgeable
        // reaches the IllegalArgumentException, and nothing is injected for it.
        if (owner instanceof DynamicContent)
        {
            op = new DynamicContentPurgeOperation((DynamicContent) owner);
        }
        else if (owner instanceof SharedResource)
        {
            op = new SharedResourcePurgeOperation((SharedResource) owner);
        }
        else if (owner instanceof Collection)
        {
            // The test checks for Collection, but the constructor receives the owner cast to
            // FilteredCollection.
            op = new CollectionPurgeOperation((FilteredCollection) owner);
        }
        else
        {
            // A null owner fails every instanceof test and reaches this line, where
            // owner.getClass() raises NullPointerException instead of the
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unhandled purgeable type " + owner.getClass().getSimpleName());
        }
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable owner, long accessedTime)
    {
        // The accessed time is passed through unchanged; the factory does not check its value.
        UpdateAccessedTimeOperation op = new UpdateAccessedTimeOperation(owner, accessedTime);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> owner)
    {
        RefreshEntitlementsOperation op = new RefreshEntitlementsOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> owner)
    {
        RefreshOffersOperation op = new RefreshOffersOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        // Unlike the entitlements creator above, this one attaches its owner with the one-argument
        // setOwner.
        op.setOwner(owner);
        return op;
    }

    public PurchaseOperation createPurchaseOperation(ContentElement<?> owner, String productId, DpsActivity activity)
    {
        // The product id and activity go to the operation unchanged; only the content element
        // becomes the owner.
        PurchaseOperation op = new PurchaseOperation(owner, productId, activity);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article owner)
    {
        RefreshProductIdsOperation op = new RefreshProductIdsOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public OperationList createDynamicContentSharedResourcesDownloadOperationList(DynamicContent dynamicContent, CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch)
    {
        SharedResourcesDownloadOperationList op = new SharedResourcesDownloadOperationList(dynamicContent, collectionElement, progressListener, isPrefetch);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection collection) throws IOException
    {
        // Receives the same three collaborators as the XML manifest download, but attaches its
        // owner with the one-argument setOwner.
        ManifestJsonDownloadOperation op = new ManifestJsonDownloadOperation(dynamicContent, collection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public ManifestJsonParseOperation createManifestJsonParseOperation(DynamicContent dynamicContent)
    {
        ManifestJsonParseOperation op = new ManifestJsonParseOperation(dynamicContent, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection collection, DynamicContent dynamicContent,
            List<SharedResource> resources, FileListDownloadOperation.DownloadTaskProgressListener progressListener)
    {
        // The resource list is handed over as given; the owner is the dynamic content, not any of
        // the listed resources.
        SharedResourcesDownloadOperationBucket op = new SharedResourcesDownloadOperationBucket(collection, dynamicContent, resources, progressListener);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent);
        return op;
    }

    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(Collection collection, DynamicContent dynamicContent,
            SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener)
    {
        SharedResourceDownloadOperationList op = new SharedResourceDownloadOperationList(collection, dynamicContent, sharedResource, progressListener);
        _applicationGraph.inject(op);
        op.postConstruct();
        // Here the shared resource, not the dynamic content or collection, becomes the owner of
        // the list.
        op.setOwner(sharedResource);
        return op;
    }

    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection collection, DynamicContent dynamicContent,
            SharedResource sharedResource) throws IOException
    {
        // The shared-resource download creators give the background executor to their operations,
        // unlike the manifest download creators.
        SharedResourceJsonDownloadOperation op = new SharedResourceJsonDownloadOperation(collection, dynamicContent, sharedResource, _downloadManager,
                _threadUtils, _executor, _settingsService);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(sharedResource, true);
        return op;
    }

    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource)
    {
        SharedResourceJsonParseOperation op = new SharedResourceJsonParseOperation(sharedResource, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(sharedResource, true);
        return op;
    }

    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResource,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
        SharedResourceDownloadOperation op = new SharedResourceDownloadOperation(sharedResource, progressListener, _downloadManager, _executor,
                _threadUtils, _settingsService, _databaseUtils, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(sharedResource, true);
        return op;
    }

    public SetSharedResourcesOperation createSetSharedResourcesOperation(DynamicContent dynamicContent)
    {
        SetSharedResourcesOperation op = new SetSharedResourcesOperation(dynamicContent);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(dynamicContent, true);
        return op;
    }

    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection collection,
            FileListDownloadOperation.DownloadTaskProgressListener operationProgressListener) throws IOException
    {
        // The only creator that passes the device utilities; the owner is the collection being
        // pinned.
        PinCollectionBrowsePageOperation op = new PinCollectionBrowsePageOperation(collection, operationProgressListener, _downloadManager, _executor,
                _threadUtils, _settingsService, _deviceUtils);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public PinCollectionOperationList createPinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent)
    {
        // The isSilent flag goes to the constructor unchanged, and the collection becomes the
        // owner.
        PinCollectionOperationList op = new PinCollectionOperationList(collectionElement, collection, isSilent);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection);
        return op;
    }

    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection collection, boolean isSilent)
    {
        SetPinInProgressOperation op = new SetPinInProgressOperation(collection, isSilent);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection collection)
    {
        SetPinnedOperation op = new SetPinnedOperation(collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection collection)
    {
        SetPinnedWithErrorOperation op = new SetPinnedWithErrorOperation(collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection collection)
    {
        ClearPinFlagsOperation op = new ClearPinFlagsOperation(collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection)
    {
        // The signal factory is handed in only for pinning collection articles.
        PinCollectionArticlesOperation op = new PinCollectionArticlesOperation(collectionElement, collection, _signalFactory);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public PinCollectionDynamicBannersOperationList createPinCollectionDynamicBannersOperationList(FilteredCollection collection)
    {
        PinCollectionDynamicBannersOperationList op = new PinCollectionDynamicBannersOperationList(collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection);
        return op;
    }

    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection collection)
    {
        PinCollectionPagedChunksOperation op = new PinCollectionPagedChunksOperation(collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection collection)
    {
        UnpinCollectionOperation op = new UnpinCollectionOperation(collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection, true);
        return op;
    }

    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection)
    {
        CollectionElementsDownloadOperationBucket op = new CollectionElementsDownloadOperationBucket(collectionElement, collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(collection);
        return op;
    }

    public OperationList createPrefetchCardOperationsList(Card card)
    {
        // The factory passes itself to the card prefetch list, so the list holds this same
        // instance.
        PrefetchCardOperationList op = new PrefetchCardOperationList(card, this);
        _applicationGraph.inject(op);
        op.postConstruct();
        // The owner is the card's content element rather than the card itself; a null card throws
        // NullPointerException here, after injection and postConstruct have already run.
        op.setOwner(card.getContentElement());
        return op;
    }

    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation()
    {
        // Unlike the other creators, this one returns the operation after graph injection only,
        // without calling postConstruct or attaching an owner.
        DownloadAndParseArticlesJsonOperation op = new DownloadAndParseArticlesJsonOperation();
        _applicationGraph.inject(op);
        return op;
    }

	public CollectionSharedResourceUpdateCheckOperationBucket createCollectionSharedResourceUpdateCheckOperationBucket(Collection collection) {
		// Both collection shared-resource creators pass the factory itself and the shared-resource
		// utilities, and then attach the collection with the one-argument setOwner.
		CollectionSharedResourceUpdateCheckOperationBucket op = new CollectionSharedResourceUpdateCheckOperationBucket(collection, this, _sharedResourceUtils);
		_applicationGraph.inject(op);
		op.postConstruct();
		op.setOwner(collection);
		return op;
	}

	public CollectionSharedResourceUpdateCheckOperation createCollectionSharedResourceUpdateCheckOperation(Collection collection) {
		CollectionSharedResourceUpdateCheckOperation op = new CollectionSharedResourceUpdateCheckOperation(collection, this, _sharedResourceUtils);
		_applicationGraph.inject(op);
		op.postConstruct();
		op.setOwner(collection);
		return op;
	}

	public SharedResourceUpdateCheckOperation createSharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> sharedResource) {
		SharedResourceUpdateCheckOperation op = new SharedResourceUpdateCheckOperation(sharedResource);
		_applicationGraph.inject(op);
		op.postConstruct();
		// The unversioned reference becomes the owner, attached with the one-argument setOwner.
		op.setOwner(sharedResource);
		return op;
	}
}
