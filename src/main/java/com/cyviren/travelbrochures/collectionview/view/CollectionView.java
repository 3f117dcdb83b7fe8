package com.cyviren.travelbrochures.collectionview.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;

/**
 * Root of a CollectionFragment (R.layout.fragment_collection). It shows the elements of the
 * collection side by side, one at a time, swiped horizontally (setPagerAdapter), or one single
 * entity view (setEntityView), and a transition view that takes part in the shared-element
 * transition from a card. Every touch in it is also fed to the shared DpsGestureDetector.
 */
public class CollectionView extends FrameLayout {

    private final DpsGestureDetector _gestureDetector;
    private ViewGroup _entityContainer;
    private View _transitionView;
    private View _entityView;
    private ElementPager _pager;

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _gestureDetector = MainApplication.getApplication().getApplicationGraph().get(DpsGestureDetector.class);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _entityContainer = (ViewGroup) findViewById(R.id.entity_container);
        _transitionView = findViewById(R.id.collection_transition_view);
        _pager = new ElementPager(getContext());
        _pager.setId(R.id.collection_pager);
        _pager.setVisibility(View.GONE);
        _entityContainer.addView(_pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the given entity view alone, in place of the current one or of the elements.
     */
    public void setEntityView(View entityView) {
        if (_entityView == entityView) {
            return;
        }
        if (_entityView != null) {
            _entityContainer.removeView(_entityView);
        }
        _entityView = entityView;
        if (entityView != null) {
            if (entityView.getParent() instanceof ViewGroup) {
                ((ViewGroup) entityView.getParent()).removeView(entityView);
            }
            _pager.setVisibility(View.GONE);
            _entityContainer.addView(entityView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getEntityView() {
        return _entityView;
    }

    /**
     * Shows the elements the adapter gives, one page each; null removes them.
     */
    public void setPagerAdapter(PagerAdapter adapter, ViewPager.OnPageChangeListener listener) {
        _pager.clearOnPageChangeListeners();
        _pager.setAdapter(adapter);
        if (adapter != null) {
            setEntityView(null);
            _pager.addOnPageChangeListener(listener);
            _pager.setVisibility(View.VISIBLE);
        } else {
            _pager.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the element at the index into view, scrolling to it when animate.
     */
    public void setCurrentElement(int index, boolean animate) {
        if (_pager.getCurrentItem() != index) {
            _pager.setCurrentItem(index, animate);
        }
    }

    /**
     * Whether a horizontal swipe moves to the next or previous element.
     */
    public void setSwipeEnabled(boolean enabled) {
        _pager._swipeEnabled = enabled;
    }

    public View getTransitionView() {
        return _transitionView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch, also those that a child (for example a scrolling list)
        // consumes; the children still get them as usual.
        _gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * The pager of the elements. Content under the pointer that handles gestures itself keeps a
     * horizontal drag when its listener allows its container no horizontal scroll.
     */
    private static class ElementPager extends ViewPager {
        private boolean _swipeEnabled = true;

        ElementPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return _swipeEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return _swipeEnabled && super.onTouchEvent(event);
        }

        @Override
        protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
            if (checkV && v instanceof HasOnGestureListener) {
                OnGestureListener listener = ((HasOnGestureListener) v).getOnGestureListener();
                if (listener != null && listener.allowScroll(new OnGestureListener.Vector2D(-dx, 0)).x == 0) {
                    return true;
                }
            }
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
