package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.collectionview.controller.NavigationController.ScrollDescriptor;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.ChunkElementsAddedData;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.IChunkList;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the {@link CollectionScrollPosition} of a {@link CollectionElement} and signals
 * whenever that scroll position changes.
 */
public class CollectionScrollPositionManager {

	/**
	 * COLLECTION_FRAGMENT writes positions back to the collection element. In PINNING mode the
	 * manager only mirrors the element's position, and every setScrollPosition overload throws.
	 */
	public enum ScrollPositionManagerMode {
		COLLECTION_FRAGMENT, PINNING
	}

	private final CollectionElement _collectionElement;
	private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;
	private final ScrollPositionManagerMode _managerMode;
	/**
	 * Set in the constructor and never null afterwards. Reads and writes mostly happen under this
	 * object's monitor.
	 */
	private CollectionScrollPosition _scrollPosition = null;

	/**
	 * Initializes the scroll position from the collection element's stored focus entity, falling back to the
	 * beginning of the collection's leading chunk when no focus entity can be found.
	 */
	public CollectionScrollPositionManager(final CollectionElement collectionElement, final Collection collection,
			final ScrollPositionManagerMode managerMode, final SignalFactory signalFactory, final boolean isDirectOpenTo) {
		_collectionElement = collectionElement;
		_managerMode = managerMode;
		_scrollChangedSignal = signalFactory.createSignal();

		IChunkList chunks = collection.getChunks();

		// Scroll to the name of the content element in the provided collection
		// element
		ISignalingPagedChunk focusChunk = null;
		ArrayList<CollectionElement> focusViewableElements = null;
		String focusEntityName = null;
		int focusIndex = 0;

		// Subscribed before the focus lookup. onDestroy removes it again.
		chunks.getChunkMergedSignal().add(_chunkMergedHandler);
		if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition) {
			focusEntityName = ((CollectionScrollPosition) _collectionElement.getScrollPosition()).getFocusEntityName();
		}

		//If the reading position is reset, and we're in collection fragment mode (i.e. not pinning mode), 
		//clear out any existing scroll positions of the collection's elements and set openTo as necessary.
		if (_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT) {
			// When the reading position is RESET or the element has no collection, the stored
			// position of every element in every chunk is cleared. Only then is openTo considered.
			if (Collection.ReadingPosition.RESET.equals(collection.getReadingPosition()) || _collectionElement.getCollection() == null) {
				for (ISignalingPagedChunk chunk : chunks.getChunks()) {
					for (CollectionElement ce : chunk.getElementsClone()) {
						ce.setScrollPosition(null, new ScrollDescriptor(this, false), false);
					}
				}
				// A nested collection that opens to CONTENT_VIEW forgets its focus name, unless it
				// was opened directly. It then starts at the beginning of the leading chunk.
				if (!collectionElement.isTopLevelCollection() && collection != null
						&& collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW && !isDirectOpenTo) {
					focusEntityName = null;
				}
			}
		}

		//If a focusEntityName exists (not null), look for the chunk and scroll position (focus index) of that entity. 
		if (focusEntityName != null) {
			// Chunks are searched in order and the first element whose name matches wins.
			// Duplicate names therefore resolve to the earliest one. The viewable list is copied
			// so the found index stays valid for that snapshot.
			outer: for (final ISignalingPagedChunk chunk : chunks.getChunks()) {
				final ArrayList<CollectionElement> viewableElements = new ArrayList<CollectionElement>(
						chunk.getViewableElements());
				for (int i = 0; i < viewableElements.size(); i++) {
					final CollectionElement ce = viewableElements.get(i);
					if (focusEntityName.equals(ce.getContentElement().getName())) {
						focusChunk = chunk;
						focusViewableElements = viewableElements;
						focusIndex = i;
						break outer;
					}
				}
			}
		}

		//if no focusChunk exists (e.g. either focusEntityName exists and couldn't be matched or focusEntityName is null), 
		//default scroll position to the beginning.
		if (focusChunk == null) {
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
					"Setting scroll position to beginning for content name %s and collection %s", focusEntityName,
					collection.getId());

			// Scroll to beginning of the collection's leading chunk
			focusChunk = collection.getLeadingChunk();
			focusViewableElements = new ArrayList<CollectionElement>(focusChunk.getViewableElements());
			// On an empty leading chunk the focus name keeps its earlier value, which may be null
			// or a name that was not found.
			if (focusChunk.currentViewableSize() > 0) {
				focusEntityName = focusChunk.getViewableElement(0).getContentElement().getName();
			}
			focusIndex = 0;
		}

		// Subscribe to the chunk's elementsAdded signal so the scroll position
		// is refreshed when elements are added to it.
		focusChunk.getElementsAddedSignal().add(_elementsAddedHandler);

		// Arguments are (left, right, focus, name, chunk, elements). A fresh position is a
		// one-element window: left, right and focus all equal the focus index.
		_scrollPosition = new CollectionScrollPosition(focusIndex, focusIndex, focusIndex, focusEntityName,
				focusChunk, focusViewableElements);

		// Elements may have been added between taking the snapshot and subscribing. If so, the
		// position is resolved again by name against a new copy. Additions after the subscription
		// reach _elementsAddedHandler instead.
		if (focusChunk.getViewableElements().size() > focusViewableElements.size()) {
			_scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition, focusChunk,
					new ArrayList<>(focusChunk.getViewableElements()));
		}

		// In pinning mode the element's position is never written here. In fragment mode the
		// position is written and persisted in the background.
		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			// The scroll position can't be set in pinning mode, so listen to
			// the collection element's changes instead.
			_collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
		} else {
			_collectionElement.setScrollPosition(_scrollPosition, new ScrollDescriptor(this, false), false);
			_collectionElement.backgroundPersist();
		}
	}

	public void setScrollPosition(CollectionScrollPosition scrollPosition, final ScrollDescriptor descriptor,
			final boolean forceSignalDispatch, final boolean forceSetToNewScrollPosition) {

		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}

		CollectionScrollPosition oldScrollPosition;
		boolean indexWindowChanged = false;
		synchronized (this) {
			oldScrollPosition = _scrollPosition;
			// Positions are compared by list identity, not content. A position built from an older
			// snapshot is re-resolved by focus name against the current list, unless the caller
			// forces it.
			if (!forceSetToNewScrollPosition
					&& oldScrollPosition.getViewableElements() != scrollPosition.getViewableElements()) {
				// If viewable elements changed while this attempt to
				// change the scroll position was underway...
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER,
						"Attempted to set a scroll position using an old set of viewable elements.");
				scrollPosition = getUpdatedScrollPositionWithFocusEntityName(scrollPosition,
						oldScrollPosition.getChunk(), oldScrollPosition.getViewableElements());
			}

			// An equal position is ignored unless forced. The signal fires only if the index
			// window moved, or if dispatch or the set is forced.
			if (!oldScrollPosition.equals(scrollPosition) || forceSetToNewScrollPosition) {
				indexWindowChanged = !oldScrollPosition.equalsIntervalIndexWindow(scrollPosition);
				_scrollPosition = scrollPosition;
			}
		}
		// The element update and the signal happen outside the lock.
		if (indexWindowChanged || forceSignalDispatch || forceSetToNewScrollPosition) {
			// Update the collection element's scroll position as well, since
			// it isn't necessarily updated elsewhere.
			_collectionElement.setScrollPosition(scrollPosition, null, forceSignalDispatch);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this,
					"scrollPosition", oldScrollPosition, _scrollPosition, descriptor));
		}
	}

	public synchronized CollectionScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	public void setScrollPosition(final String contentElementName, final ScrollDescriptor descriptor) {

		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}

		CollectionScrollPosition oldScrollPosition;
		CollectionScrollPosition newScrollPosition;
		synchronized (this) {
			oldScrollPosition = _scrollPosition;
			// get the viewable position of the contentElementName within the
			// current scroll position's viewable elements
			int focusViewableIndex = oldScrollPosition.getViewablePosition(contentElementName);
			// A name that is not found leaves the position unchanged, logs, and dispatches
			// nothing.
			if (focusViewableIndex != -1) {
				_scrollPosition = new CollectionScrollPosition(focusViewableIndex, focusViewableIndex,
						focusViewableIndex, contentElementName, oldScrollPosition.getChunk(),
						oldScrollPosition.getViewableElements());
				newScrollPosition = _scrollPosition;
			} else {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s",
						contentElementName);
				return;
			}
		}

		// A match always builds a new object, so a found name always updates the element and
		// dispatches, even when the index is unchanged.
		if (oldScrollPosition != newScrollPosition) {
			_collectionElement.setScrollPosition(newScrollPosition, null, false);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this,
					"scrollPosition", oldScrollPosition, newScrollPosition, descriptor));
		}
	}

	public void setScrollPosition(final CollectionElement contentCollectionElement, final ScrollDescriptor descriptor, 
			final boolean forceSignalDispatch) {

		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}

		String contentElementName = contentCollectionElement.getContentElement().getName();
		// Without a name, a lookup is impossible. The element's getIndex() value is used directly
		// as the window, against the current viewable elements.
		if (contentElementName == null) {
			final int contentCollectionElementIndex = contentCollectionElement.getIndex();
			CollectionScrollPosition contentCollectionElementPosition = null;
			synchronized (this) {
				final CollectionScrollPosition oldScrollPosition = _scrollPosition;
				contentCollectionElementPosition = new CollectionScrollPosition(
						contentCollectionElementIndex, contentCollectionElementIndex, contentCollectionElementIndex, 
						null, oldScrollPosition.getChunk(), oldScrollPosition.getViewableElements());
			} 
			setScrollPosition(contentCollectionElementPosition, descriptor, forceSignalDispatch, false);
		} else {
			setScrollPosition(contentElementName, descriptor);
		}
	}

	public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal() {
		return _scrollChangedSignal;
	}

	/**
	 * Creates a new CollectionScrollPosition of the same nature as the old one,
	 * but with a focusIndex referencing the old position's focusEntityName
	 * within the new viewable elements, since the old focusIndex may be out of
	 * date.
	 * 
	 * @param oldScrollPosition the previous scroll position
	 * @param newChunk the chunk of the new scroll position
	 * @param newViewableElements the viewable elements of the new scroll position
	 * @return the updated scroll position
	 */
	protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(
			final CollectionScrollPosition oldScrollPosition, final ISignalingPagedChunk newChunk,
			final List<CollectionElement> newViewableElements) {
		CollectionScrollPosition newScrollPosition;

		// Keeps the window width around the re-found focus. Example: left 3, focus 5, right 8
		// gives distances 2 and 3. If the name is now at 10, the window becomes 8..13 with focus
		// 10. The window is shifted, not clamped, so it can extend past either end of the list.
		final String focusEntityName = oldScrollPosition.getFocusEntityName();
		if (focusEntityName == null) {
			DpsLog.w(DpsLogCategory.VIEW_CONTROLLER,
					"Previous scroll position did not contain a content element id. Resetting scroll position.");
			newScrollPosition = new CollectionScrollPosition(0, 0, 0, null, newChunk, newViewableElements);
		} else {
			int focusIndex = getViewablePosition(focusEntityName, newViewableElements);

			// Not found (-1) resets to 0,0,0 and also drops the focus name.
			if (focusIndex < 0 || focusIndex >= newViewableElements.size()) {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER,
						"Viewable position is outside the bounds of the chunk. Resetting scroll position.");
				focusIndex = 0;
				newScrollPosition = new CollectionScrollPosition(0, 0, focusIndex, null, newChunk, newViewableElements);
			} else {
				final int leftDistance = oldScrollPosition.getFocusIndex() - oldScrollPosition.getLeftIndex();
				final int rightDistance = oldScrollPosition.getRightIndex() - oldScrollPosition.getFocusIndex();
				newScrollPosition = new CollectionScrollPosition(focusIndex - leftDistance, focusIndex
						+ rightDistance, focusIndex, oldScrollPosition.getFocusEntityName(), newChunk,
						newViewableElements);
			}
		}
		return newScrollPosition;
	}

	/**
	 * Linear scan that returns the index of the first element with an equal name. Returns -1 when
	 * there is no match or the list is empty.
	 */
	protected int getViewablePosition(final String entityName, final List<CollectionElement> viewableElements) {
		final Iterator<CollectionElement> iterator = viewableElements.iterator();
		int position = 0;
		while (iterator.hasNext()) {
			CollectionElement element = iterator.next();
			String name = element.getContentElement().getName();
			if (entityName.equals(name)) {
				return position;
			} else {
				++position;
			}
		}
		return -1;
	}

	/**
	 * This handler is subscribed to the elementsAdded signal for whatever chunk
	 * is in our current scroll position. When triggered we update the
	 * viewable elements and chunk stored in our scroll position and
	 * manufacture a new scroll position so that the entity being focused on
	 * remains focused on.
	 */
	private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {

		@Override
		public void onDispatch(final ChunkElementsAddedData data) {
			CollectionScrollPosition oldScrollPosition;
			synchronized (CollectionScrollPositionManager.this) {
				oldScrollPosition = _scrollPosition;
				// The position is re-resolved against a copy of the chunk that reported the
				// addition. That chunk becomes the position's chunk. The signal is dispatched even
				// if the position did not change.
				_scrollPosition = getUpdatedScrollPositionWithFocusEntityName(oldScrollPosition, data.chunk,
						new ArrayList<>(data.chunk.getViewableElements()));
			}

			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
					"Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.", oldScrollPosition,
					_scrollPosition);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(
					CollectionScrollPositionManager.this, "scrollPosition", oldScrollPosition, _scrollPosition,
					new ScrollDescriptor(CollectionScrollPositionManager.this, false)));
		}
	};

	/**
	 * This handler is subscribed to the CollectionElement's change signal if
	 * the mode is PINNING. It keeps _scrollPosition in sync with the
	 * collection element's scroll position.
	 */
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {

		@Override
		public void onDispatch(final List<PropertyChange<CollectionElement>> changes) {
			CollectionScrollPosition oldScrollPosition;

			for (PropertyChange<CollectionElement> change : changes) {
				// Only scrollPosition changes are mirrored. A change whose viewable elements are
				// null ends the loop, so later changes in the same batch are ignored. Each
				// mirrored change is dispatched separately.
				if ("scrollPosition".equals(change.getPropertyName())) {

					// A scroll position without viewable elements stops the processing.
					CollectionScrollPosition csp = (CollectionScrollPosition) change.getNewValue();
					if (csp.getViewableElements() == null) {
						break;
					}

					synchronized (CollectionScrollPositionManager.this) {
						oldScrollPosition = _scrollPosition;
						_scrollPosition = csp;
					}

					_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(
							CollectionScrollPositionManager.this, "scrollPosition", oldScrollPosition, csp,
							new ScrollDescriptor(CollectionScrollPositionManager.this, false)));
				}
			}

		}

	};

	/**
	 * This handler listens for chunkMerged events on the collection's chunk list.
	 * If the chunk of the current scroll position is merged, the elementsAdded
	 * subscription is moved from the old chunk to the new one.
	 */
	private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {

		@Override
		public void onDispatch(final PropertyChange<IChunkList> change) {
			final ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) change.getOldValue();
			final ISignalingPagedChunk newChunk = (ISignalingPagedChunk) change.getNewValue();
			CollectionScrollPosition oldScrollPosition;
			synchronized (CollectionScrollPositionManager.this) {
				oldScrollPosition = _scrollPosition;
				// Only the elementsAdded subscription moves to the merged chunk. The stored
				// position keeps referring to the old chunk until the next elementsAdded update
				// replaces it.
				if (oldScrollPosition.getChunk() == oldChunk) {
					oldScrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
					newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
				}
			}
		}

	};

	/**
	 * Removes the signal listeners registered by this manager.
	 */
	public synchronized void onDestroy() {
		((Collection) _collectionElement.getContentElement()).getChunks().getChunkMergedSignal()
				.remove(_chunkMergedHandler);
		// The merge listener is removed from the chunk list of the element's content, which is
		// cast to Collection, so that content must be a Collection. The elementsAdded listener is
		// removed from the chunk of the current position, and from the collection's chunks, where a
		// merge may have moved it. In pinning mode the element's change listener goes too.
		_scrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
		for (ISignalingPagedChunk chunk : ((Collection) _collectionElement.getContentElement()).getChunks().getChunks()) {
			chunk.getElementsAddedSignal().remove(_elementsAddedHandler);
		}
		_collectionElement.getChangedSignal().remove(_scrollPositionChangeHandler);

	}

}
