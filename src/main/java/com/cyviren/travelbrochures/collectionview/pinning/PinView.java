/*
 * Keeps a pin button in step with one filtered collection and the pin manager. The collection's
 * changed signal and the manager's operation-added signal each post a refresh to the UI thread.
 * Refresh sets the button's visibility, its activated state and the operation the progress wheel
 * follows. Both signals are subscribed only while the view is attached, and setCollection moves
 * the collection subscription when the collection changes; postConstruct must run before any
 * refresh takes effect.
 */
package com.cyviren.travelbrochures.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.collectionview.view.OperationProgressWheel;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The "save to device" button of a collection. A tap on a collection that is not saved starts
 * saving it; otherwise it asks whether to remove (or retry) it. While saving, the wheel shows the
 * progress; a saved collection shows the button activated.
 */
public class PinView extends FrameLayout implements View.OnClickListener, HasOnGestureListener {

    private PinManager _pinManager;
    private ThreadUtils _threadUtils;
    private CollectionEvents _collectionEvents;

    private ImageView _icon;
    private OperationProgressWheel _progressWheel;

    private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;

    /**
     * One shared runnable serves both handlers, since both only redraw.
     */
    private final Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * Any added pin operation may belong to this collection, so the button refreshes whichever
     * collection is passed.
     */
    private final Signal.Handler<FilteredCollection> _operationAddedHandler = new Signal.Handler<FilteredCollection>() {
        @Override
        public void onDispatch(FilteredCollection collection) {
            _threadUtils.runOnUiThread(_refreshRunnable);
        }
    };

    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            _threadUtils.runOnUiThread(_refreshRunnable);
        }
    };

    /**
     * Takes the gestures on the button, so that neither the card under it nor the HUD takes its
     * tap; the click itself comes through the view's own touch handling.
     */
    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture from its start.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    };

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once by ViewFactory after inflation.
     */
    public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents, ChromeStyleDescriptor ccsd) {
        _pinManager = pinManager;
        _threadUtils = threadUtils;
        _collectionEvents = collectionEvents;
        _icon = (ImageView) findViewById(R.id.pin_icon);
        _progressWheel = (OperationProgressWheel) findViewById(R.id.pin_progress);
        // Tints the icon with the chrome's primary color when one is given; otherwise the drawable
        // keeps its own colors.
        if (ccsd != null && ccsd.primaryColor != null) {
            _icon.setColorFilter(ccsd.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        setOnClickListener(this);
        // Shows the state at once; before setCollection this hides the button.
        refresh();
    }

    /**
     * The collection this button saves; null hides the button.
     */
    public void setCollection(CollectionElement collectionElement, FilteredCollection collection) {
        // The old collection loses the handler first, so switching collections never leaves a
        // listener on the previous one.
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        _collectionElement = collectionElement;
        _collection = collection;
        // While detached, onAttachedToWindow adds the handler later; adding it here as well would
        // register it twice.
        if (_collection != null && isAttachedToWindow()) {
            _collection.getChangedSignal().add(_collectionChangedHandler);
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching may come before postConstruct, while the manager is still null.
        if (_pinManager != null) {
            _pinManager.getOperationAddedSignal().add(_operationAddedHandler);
        }
        if (_collection != null) {
            _collection.getChangedSignal().add(_collectionChangedHandler);
        }
        // Catches up with changes missed while detached.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_pinManager != null) {
            _pinManager.getOperationAddedSignal().remove(_operationAddedHandler);
        }
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        // Clears the operation the wheel followed, so a detached wheel no longer shows it.
        _progressWheel.setOperation(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        if (_collection == null) {
            return;
        }
        // Example: a collection in state NONE is pinned at once, and refresh hands the new
        // operation to the wheel; a collection in any other state opens the dialog instead.
        if (_collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
            _collectionEvents.trackDownloadStart(_collection);
            _pinManager.pinCollection(_collectionElement, _collection, false);
            refresh();
        } else {
            PinCollectionDialogFragment.showDialog(getActivity(), _collectionElement, _collection);
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private void refresh() {
        // Null until postConstruct has found the views; refreshes before then are ignored.
        if (_progressWheel == null) {
            return;
        }
        if (_collection == null) {
            setVisibility(View.GONE);
            _progressWheel.setOperation(null);
            return;
        }
        setVisibility(View.VISIBLE);
        // Activated only for a pinned collection, which gives the saved look.
        setActivated(_collection.isPinStateSet(FilteredCollection.PinState.PINNED));
        // The wheel follows the manager's operation for this collection, if there is one.
        _progressWheel.setOperation(_pinManager.getPinOperation(_collection));
    }

    /**
     * Walks the wrapped contexts to the Activity the dialog needs; returns null when there is
     * none.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
