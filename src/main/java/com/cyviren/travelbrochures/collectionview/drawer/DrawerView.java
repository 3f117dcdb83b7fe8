/*
 * Vertical RecyclerView drawer whose adapter receives the collection context and tracks a selected
 * row. The constructor has the application graph fill the injected services. init then binds the
 * inflated list to a vertical LinearLayoutManager and to a DrawerAdapter built from those
 * services. Each layout pass scrolls the selected row back into view when it is not fully shown.
 * init must run before setCollectionContext, onLayout or getDrawerAdapter, because all three read
 * the list.
 */
package com.cyviren.travelbrochures.collectionview.drawer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DrawerView extends LinearLayout {
	
	// dependencies
	@Inject
	SettingsService _settingsService;
	
	@Inject
	ThreadUtils _threadUtils;
	
	@Inject
	BackgroundExecutor _executor;
	
	@Inject
	SignalFactory _signalFactory;
	
	@Inject
	AuthenticationModel _authModel;
	
	@Inject
	ChromeCustomization _chromeCustiomization;
	
	// the drawer list
	private RecyclerView _list;
	private LinearLayoutManager _layoutManager;

	// context
	private Context _context;
	
	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		// Injection happens here rather than in init, so the services are already set when init
		// hands them to the adapter.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	public void init() {
	
		// When the view is inflated from XML, its children are added after the constructor runs,
		// so this lookup belongs in init.
		_list = (RecyclerView) this.findViewById(R.id.drawer_list);
		_layoutManager = new LinearLayoutManager(getContext());
        _layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _list.setLayoutManager(_layoutManager);
        
        // set the initial list adapter
        DrawerAdapter adapter = new DrawerAdapter(_context, _threadUtils, _signalFactory, _authModel, _settingsService, _executor, _chromeCustiomization);
        _list.setAdapter(adapter);
	}
	
	public void setCollectionContext(CollectionContext context) {
		DrawerAdapter drawerAdapter = (DrawerAdapter)_list.getAdapter();
		// A missing adapter is logged as a should-not-happen condition instead of throwing.
		if (drawerAdapter != null) {
			drawerAdapter.setCollectionContext(context);
		} else {
			DpsLog.wtf(DpsLogCategory.DRAWER, "DrawerView.setCollectionContext called before drawerView was initialized.");
		}
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// if the item is not visible, we scroll the drawer to the selected position.
		if (getDrawerAdapter() != null) {
			int selectedIndex = getDrawerAdapter().getSelectedIndex();
			// -1 means nothing is selected. Example: with row 12 selected and rows 3 to 9 fully
			// visible, the list scrolls to 12. If no row is fully visible, both finders return -1,
			// so any selection is greater than the last and the list scrolls to it.
			if (selectedIndex != -1 && 
					(selectedIndex < _layoutManager.findFirstCompletelyVisibleItemPosition() || selectedIndex > _layoutManager.findLastCompletelyVisibleItemPosition())){
				_layoutManager.scrollToPosition(selectedIndex);
			}
		}
		
	}

	/**
	 * Returns whatever adapter the list holds, cast to DrawerAdapter; null until init sets one.
	 */
	public DrawerAdapter getDrawerAdapter(){
		return (DrawerAdapter)_list.getAdapter();
	}
}
