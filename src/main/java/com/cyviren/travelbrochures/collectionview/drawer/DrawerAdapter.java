/*
 * refresh rebuilds the rows and the selection from the current CollectionContext and the
 * authentication model. It runs at construction, on each setCollectionContext call, when the
 * scroll position manager reports a "scrollPosition" change, and on any authentication change. The
 * signal handlers post refresh to the UI thread, because it touches the row list and calls
 * notifyDataSetChanged. The Selector holds the selected element; binding, getSelectedIndex and
 * taps all read or write it. onDestroy must run to detach the handlers this adapter adds.
 */
package com.cyviren.travelbrochures.collectionview.drawer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.controller.CollectionScrollPositionManager;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the drawer: the viewable children of the drawer (top-level) collection, then Settings,
 * Sign In / Sign Out when the app has authentication, and the test screen in debuggable builds.
 * While the top-level collection is shown, the child in focus is selected. A tap hands the row
 * to CollectionActivity.onDrawerItemSelected.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder> {
    private final Context _context;
    private final ThreadUtils _threadUtils;
    private final SignalFactory _signalFactory;
    private final AuthenticationModel _authModel;
    private final SettingsService _settingsService;
    private final BackgroundExecutor _executor;
    private final ChromeCustomization _chromeCustomization;

    /**
     * Set by refresh from the focused element and by a tap on an element row, whichever comes
     * last.
     */
    private final Selector<CollectionElement> _selector;
    /**
     * Rebuilt from scratch on every refresh. Its indexes are the adapter positions used by binding
     * and getSelectedIndex.
     */
    private final List<DrawerMenuItem> _items = new ArrayList<>();
    /**
     * Null until setCollectionContext is called. While null, only the fixed rows (Settings, sign
     * in/out, test) are shown.
     */
    private CollectionContext _collectionContext = null;

    /**
     * One shared Runnable, so both signal handlers post the same refresh to the UI thread.
     */
    private final Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _scrollPositionHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // Other property changes of the scroll position manager are ignored and cause no
            // rebuild.
            if ("scrollPosition".equals(change.getPropertyName())) {
                _threadUtils.runOnUiThread(_refreshRunnable);
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> changes) {
            // Every batch of auth changes triggers a rebuild, since both the presence and the
            // label of the sign-in row depend on the model.
            _threadUtils.runOnUiThread(_refreshRunnable);
        }
    };

    public DrawerAdapter(Context context, ThreadUtils threadUtils, SignalFactory signalFactory, AuthenticationModel authModel,
                         SettingsService settingsService, BackgroundExecutor executor, ChromeCustomization chromeCustomization) {
        _context = context;
        _threadUtils = threadUtils;
        _signalFactory = signalFactory;
        _authModel = authModel;
        _settingsService = settingsService;
        _executor = executor;
        _chromeCustomization = chromeCustomization;
        _selector = new Selector<>(signalFactory);
        // Subscribed for the adapter's whole life; onDestroy removes it.
        _authModel.getChangedSignal().add(_authChangedHandler);
        // The first refresh runs with no collection context, so the fixed rows exist before
        // setCollectionContext.
        refresh();
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        // Detach from the old context first, so a replaced context no longer triggers refreshes of
        // this adapter.
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_scrollPositionHandler);
        }
        _collectionContext = collectionContext;
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_scrollPositionHandler);
        }
        // Runs even for a null context, which clears the element rows and the selection.
        refresh();
    }

    /**
     * Rebuilds the rows and the selection.
     */
    private void refresh() {
        _items.clear();
        CollectionElement selection = null;
        if (_collectionContext != null) {
            Collection drawerCollection = _collectionContext.getDrawerCollection();
            // A shell collection contributes no rows, and a missing leading chunk is also skipped.
            ISignalingPagedChunk chunk = drawerCollection.isShell() ? null : drawerCollection.getLeadingChunk();
            if (chunk != null) {
                for (CollectionElement element : chunk.getViewableElements()) {
                    ContentElement<?> contentElement = element.getContentElement();
                    // A shell element has no title yet; its name stands in.
                    String title = contentElement.getTitle() != null ? contentElement.getTitle() : contentElement.getName();
                    _items.add(new DrawerMenuItem(DrawerMenuItem.Type.COLLECTION_ELEMENT, title, element));
                }
            }
            // Outside the top-level collection the selection stays null, so no element row is
            // marked.
            if (_collectionContext.isTopLevelElement()) {
                CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
                List<CollectionElement> viewable = position.getViewableElements();
                int focusIndex = position.getFocusIndex();
                // Guards against a missing list or an out-of-range focus. With 3 viewable
                // elements, a focusIndex of -1 or 3 leaves nothing selected, while 2 selects the
                // last.
                if (viewable != null && focusIndex >= 0 && focusIndex < viewable.size()) {
                    selection = viewable.get(focusIndex);
                }
            }
        }
        _items.add(new DrawerMenuItem(DrawerMenuItem.Type.SETTINGS, _context.getString(R.string.drawer_settings), null));
        if (_authModel.hasAuthentication()) {
            _items.add(new DrawerMenuItem(DrawerMenuItem.Type.SIGN_IN,
                    _context.getString(_authModel.isSignedIn() ? R.string.drawer_sign_out : R.string.drawer_sign_in), null));
        }
        // FLAG_DEBUGGABLE is a bit in the flags mask, so the test row appears only in debuggable
        // builds.
        if ((_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            _items.add(new DrawerMenuItem(DrawerMenuItem.Type.TEST_ACTIVITY, _context.getString(R.string.drawer_test), null));
        }
        DpsLog.v(DpsLogCategory.DRAWER, "Drawer has %d items", _items.size());
        // The selection is set before notifyDataSetChanged so that rebinding rows see the new
        // state.
        _selector.setSelection(selection);
        notifyDataSetChanged();
    }

    /**
     * Position of the selected row, or -1 when none is selected.
     */
    public int getSelectedIndex() {
        // Linear scan; only element rows can match. With four element rows followed by Settings
        // and the third element selected, the result is 2.
        for (int i = 0; i < _items.size(); i++) {
            DrawerMenuItem item = _items.get(i);
            // The cast holds because refresh stores a CollectionElement as extra only for
            // COLLECTION_ELEMENT rows.
            if (item.type == DrawerMenuItem.Type.COLLECTION_ELEMENT && _selector.isSelected((CollectionElement) item.extra)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_drawer_item, parent, false);
        final DrawerItemHolder holder = new DrawerItemHolder(view);
        // The listener reads the holder's item at click time, so a recycled holder reports the row
        // it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerMenuItem item = holder.getItem();
                // Clicks before the first bind, or when the context is not a CollectionActivity,
                // do nothing.
                if (item != null && _context instanceof CollectionActivity) {
                    if (item.type == DrawerMenuItem.Type.COLLECTION_ELEMENT) {
                        // The tapped element is marked at once. A later refresh from the scroll
                        // position may replace this selection.
                        _selector.setSelection((CollectionElement) item.extra);
                        notifyDataSetChanged();
                    }
                    ((CollectionActivity) _context).onDrawerItemSelected(item);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(DrawerItemHolder holder, int position) {
        DrawerMenuItem item = _items.get(position);
        // Fixed rows are never shown as selected.
        boolean selected = item.type == DrawerMenuItem.Type.COLLECTION_ELEMENT && _selector.isSelected((CollectionElement) item.extra);
        holder.bind(item, selected);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    /**
     * Removes both the scroll and the auth handlers; afterwards only an explicit
     * setCollectionContext would subscribe again.
     */
    public void onDestroy() {
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_scrollPositionHandler);
            _collectionContext = null;
        }
        _authModel.getChangedSignal().remove(_authChangedHandler);
    }
}
