/*
 * Holds the per-collection objects that a collection screen shares: the activity and fragment, the
 * collection and its drawer element, and the controllers and managers built for them. The
 * constructor builds these in dependency order through the ViewControllerFactory and registers the
 * collection's download manager with the application-wide one. Once their fields exist, it hands
 * itself to the binding service and the navigation controller. onDestroy undoes the registration
 * and shuts the managers down. The class also caches overlay view models per overlay and reports
 * which viewable element has focus.
 */
package com.cyviren.travelbrochures.collectionview;

import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.articlemodel.VideoOverlay;
import com.cyviren.travelbrochures.collectionview.controller.BackStackManager;
import com.cyviren.travelbrochures.collectionview.controller.CollectionScrollPositionManager;
import com.cyviren.travelbrochures.collectionview.controller.HudViewController;
import com.cyviren.travelbrochures.collectionview.controller.NavigationController;
import com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory;
import com.cyviren.travelbrochures.collectionview.model.AbstractContentViewModel;
import com.cyviren.travelbrochures.collectionview.model.VideoOverlayViewModel;
import com.cyviren.travelbrochures.collectionview.paywall.MeteringDwellManager;
import com.cyviren.travelbrochures.content.overlays.binding.OverlayBindingActionService;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager;
import com.cyviren.travelbrochures.operation.download.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

public class CollectionContext
{
	private final CollectionActivity _activity;
	private final CollectionFragment _fragment;
	private final OverlayBindingActionService _bindingService;
	private final CollectionDownloadManager _collectionDownloadManager;
	private final ApplicationDownloadManager _applicationDownloadManager;
	private final NavigationController _navController;
	private final MeteringDwellManager _meteringDwellManager;
	private final CollectionScrollPositionManager _scrollPositionManager;
	private final CollectionElement _collectionElement;
	private final UnversionedReference<Publication> _publication;
	private final CollectionElement _drawerCollectionElement;
	private final HudViewController _hudViewController;
	private final BackStackManager _backStackManager;
	/**
	 * Holds the overlay view models created by getOverlay, one per overlay key. Access is guarded
	 * by synchronizing on the map itself.
	 */
	private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<>();
	
	private Dimension _targetDimension = null;
	
	public CollectionContext(CollectionActivity activity, HudViewController hudViewController,
			CollectionElement collectionElement, UnversionedReference<Publication> publication, 
			CollectionElement drawerCollectionElement, CollectionFragment fragment, 
			ApplicationDownloadManager applicationDownloadManager,
			ViewControllerFactory controllerFactory,
			boolean isDirectOpenTo)
	{
		_activity = activity;
		_hudViewController = hudViewController;
		_collectionElement = collectionElement;
		_publication = publication;
		_drawerCollectionElement = drawerCollectionElement;
		_fragment = fragment;
		_bindingService = controllerFactory.createOverlayBindingActionService(_fragment);
		// The scroll position manager is created first because the download manager below is built
		// on it. The collection element's content is cast to Collection, which throws if it is any
		// other type.
		_scrollPositionManager = controllerFactory.createCollectionScrollPositionManager(_collectionElement, 
				(Collection)_collectionElement.getContentElement(), 
				CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, 
				isDirectOpenTo);
		_collectionDownloadManager = controllerFactory.createCollectionDownloadManager(
				_collectionElement, _scrollPositionManager);
		_applicationDownloadManager = applicationDownloadManager;
		// This registration is undone in onDestroy, which removes the same download manager.
		_applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);
		_backStackManager = new BackStackManager();
		// Each context has one back stack manager, which it shares with its navigation controller.
		_navController = new NavigationController(_backStackManager);
		
		// Both postConstruct calls receive this after the fields above are set. The metering
		// manager is assigned only afterwards, so getMeteringDwellManager still returns null
		// during these calls.
		_bindingService.postConstruct(this);
		_navController.postConstruct(this);
	
		_meteringDwellManager = controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
	}
	
	public CollectionActivity getActivity()
	{
		return _activity;
	}
	
	public CollectionFragment getFragment()
	{
		return _fragment;
	}
	
	public OverlayBindingActionService getOverlayBindingActionService()
	{
		return _bindingService;
	}
	
	public CollectionDownloadManager getCollectionDownloadManager()
	{
		return _collectionDownloadManager;
	}
	
	public NavigationController getNavigationController()
	{
		return _navController;
	}
	
	public MeteringDwellManager getMeteringDwellManager()
	{
		return _meteringDwellManager;
	}
	
	public CollectionScrollPositionManager getScrollPositionManager()
	{
		return _scrollPositionManager;
	}
	
	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}
	
	public Collection getCollection()
	{
		return (Collection)_collectionElement.getContentElement();
	}
	
	public UnversionedReference<Publication> getPublication()
	{
		return _publication;
	}
	
	public CollectionElement getDrawerCollectionElement()
	{
		return _drawerCollectionElement;
	}
	
	public Collection getDrawerCollection()
	{
		return (Collection)_drawerCollectionElement.getContentElement();
	}
	
	public HudViewController getHudViewController()
	{
		return _hudViewController;
	}
	
	public CollectionElement getCollectionElementInFocus()
	{
		// Focus is an index into the current scroll position's viewable elements, and an index at
		// or past the end yields null. For example, focus index 3 with three viewable elements
		// returns null, while index 2 returns the last one.
		CollectionScrollPosition scrollPosition = 
				_scrollPositionManager.getScrollPosition();
		
		int focusIndex = scrollPosition.getFocusIndex();
		
		return focusIndex < scrollPosition.getViewableElements().size() ?
				scrollPosition.getViewableElements().get(focusIndex) :
				null;
	}
	
	public void setTargetDimension(Dimension dim)
	{
		_targetDimension = dim;
	}
	
	@SuppressWarnings("unchecked")
	public AbstractContentViewModel<?> getOverlay(CollectionContext collectionContext, 
			DynamicContentContext contentContext,
			Overlay overlay)
	{
		// The lookup and the insert run under one lock, so two callers asking for the same overlay
		// share a single view model.
		synchronized(_currentOverlays)
		{
			AbstractContentViewModel<?> viewModel = _currentOverlays.get(overlay);
			
			if(viewModel == null)
			{
				// Only video overlays get a view model. For any other overlay the result is null
				// and nothing is cached, so each call checks again. The view model takes its
				// collection element from the collectionContext argument, not from this context.
				if(overlay instanceof VideoOverlay)
				{
					viewModel = 
							new VideoOverlayViewModel((VideoOverlay)overlay, contentContext.getDynamicContent(),
									collectionContext.getCollectionElement());
				}
				
				if(viewModel != null)
				{
					_currentOverlays.put(overlay, viewModel);
				}
			}
			
			return viewModel;
		}
	}
	
	public void onDestroy()
	{
		// Purging comes before removal from the application download manager, and the scroll
		// position manager is shut down last.
		_collectionDownloadManager.purgeAndDestroy();
		_applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
		_scrollPositionManager.onDestroy();
	}
	
	public boolean isTopLevelElement()
	{
		// This compares references, so it is true only when the drawer element is the very same
		// object as the collection element.
		return _drawerCollectionElement == _collectionElement;
	}
}
