package com.cyviren.travelbrochures.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector;

/**
 * Root of a CollectionFragment (R.layout.fragment_collection). It shows the entity view of the
 * element in focus and a transition view that takes part in the shared-element transition from a
 * card. Every touch in it is also fed to the shared DpsGestureDetector.
 */
public class CollectionView extends FrameLayout {

    private final DpsGestureDetector _gestureDetector;
    private ViewGroup _entityContainer;
    private View _transitionView;
    private View _entityView;

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _gestureDetector = MainApplication.getApplication().getApplicationGraph().get(DpsGestureDetector.class);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _entityContainer = (ViewGroup) findViewById(R.id.entity_container);
        _transitionView = findViewById(R.id.collection_transition_view);
    }

    /**
     * Shows the given entity view in place of the current one.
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
            _entityContainer.addView(entityView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getEntityView() {
        return _entityView;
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
}
