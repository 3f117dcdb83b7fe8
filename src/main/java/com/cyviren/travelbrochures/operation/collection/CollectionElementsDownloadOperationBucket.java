/*
 * Groups the operations that pin a filtered collection into three ordered steps: browse page,
 * dynamic banners and articles. Each step says whether it must run. When submitted, it builds its
 * operation through the injected factory, starts it and returns it. Only the article step feeds
 * progress back to the bucket.
 */
package com.cyviren.travelbrochures.operation.collection;

import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.FileListDownloadProgress;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationBucket;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket extends OperationBucket {
	/**
	 * The generated adapter's injectMembers sets this field, and every submitOperation below
	 * dereferences it, so injection must happen before any item is submitted.
	 */
	@Inject
	OperationFactory _operationFactory;

	private final CollectionElement _collectionElement;
	private final FilteredCollection _collection;
	/**
	 * One handler instance serves the whole bucket. It casts each dispatched operation's progress
	 * to OperationProgress before passing it to updateProgress, so it only fits operations whose
	 * progress has that type.
	 */
	private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>() {

		@Override
		public void onDispatch(Operation operation) {
			updateProgress((OperationProgress) operation.getProgress());
		}

	};

	public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement,
			FilteredCollection collection) {
		_collectionElement = collectionElement;
		_collection = collection;
	}

	@Override
	protected OperationBucketItem[] getItems() {

		OperationBucketItem downloadBrowsePage = new OperationBucketItem() {

			@Override
			public boolean needsToPerformOperation() {
				// The browse page is skipped once the collection reports that part as downloaded;
				// the other two steps always report true.
				return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener)
					throws Exception {
				// None of the three items passes the listener argument on; here the factory's
				// second argument is null.
				Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection,
						null);
				op.start();
				return op;
			}

		};
		OperationBucketItem downloadDynamicBanners = new OperationBucketItem() {

			@Override
			public boolean needsToPerformOperation() {
				return true;
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener)
					throws Exception {
				Operation op = _operationFactory.createPinCollectionDynamicBannersOperationList(_collection);
				op.start();
				return op;
			}

		};
		OperationBucketItem downloadArticles = new OperationBucketItem() {

			@Override
			public boolean needsToPerformOperation() {
				return true;
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener)
					throws Exception {
				Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement,
						_collection);
				// The handler is attached before start(), so progress dispatched once the
				// operation runs reaches the bucket.
				op.getProgressSignal().add(_progressHandler);
				op.start();
				return op;
			}

		};
		return new OperationBucket.OperationBucketItem[] { downloadBrowsePage, downloadDynamicBanners,
						downloadArticles };
	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress() {
		return null;
	}

	@Override
	protected void onOperationSuccess() {

	}

	@Override
	protected void onOperationFailure() {

	}

	@Override
	public String getThreadDescription() {
		// The collection id serves as the thread description.
		return _collection.getId();
	}

}
