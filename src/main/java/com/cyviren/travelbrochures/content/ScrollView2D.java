/*
 * Hosts a single child view that may be larger than itself in both directions and moves it by
 * scrolling this view. A GestureDetector turns the touch stream into drags and flings, and an
 * OverScroller animates flings through computeScroll. Every position goes through scrollTo, which
 * clamps it to the range the child's size allows. _flinging pairs each addViewInMotion with
 * exactly one removeViewInMotion, whether the fling ends, is stopped by a touch or the view is
 * detached.
 */
package com.cyviren.travelbrochures.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ScrollerFactory;

import javax.inject.Inject;

/**
 * Scrolls its one child in both directions, with flinging. While a fling runs the view is registered
 * with the DpsGestureDetector as a view in motion. Taps inside reach the content views through the
 * DpsGestureDetector (see onTouchEvent).
 */
public class ScrollView2D extends FrameLayout
{
    // Filled by ScrollView2D$$InjectAdapter.
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DpsGestureDetector _gestureDetector;
    @Inject
    ScrollerFactory _scrollerFactory;

    private OverScroller _scroller;
    private GestureDetector _scrollGestureDetector;
    private boolean _flinging = false;

    public ScrollView2D(Context context)
    {
        this(context, null);
    }

    public ScrollView2D(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Must run before the next line, which needs the injected _scrollerFactory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _scroller = _scrollerFactory.createOverScroller(context);
        _scrollGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // A touch during a fling stops it at the current position and takes the view out
                // of motion.
                if (!_scroller.isFinished())
                {
                    _scroller.forceFinished(true);
                    endFling();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // The distances are the previous point minus the current one, so dragging left
                // scrolls right. scrollBy ends in the clamped scrollTo.
                scrollBy(Math.round(distanceX), Math.round(distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // Velocities are negated because the content moves with the finger, which makes
                // the scroll offset move the opposite way.
                fling(Math.round(-velocityX), Math.round(-velocityY));
                return true;
            }
        });
    }

    public View getContentView()
    {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public void setContentView(View view)
    {
        // The new child starts at the origin. scrollTo clamps to 0 once the old child is gone
        // anyway.
        removeAllViews();
        if (view != null)
        {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        scrollTo(0, 0);
    }

    public int getMaxScrollX()
    {
        View child = getContentView();
        // For example, a child 2000 wide in a view 800 wide with 20 padding on each side can
        // scroll 1240. A child narrower than the inner area gives 0.
        return child == null ? 0 : Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    public int getMaxScrollY()
    {
        View child = getContentView();
        return child == null ? 0 : Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec)
    {
        // The child is as large as it wants in both directions.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
    {
        // Routed to measureChild so that layout margins play no part in the child's size.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y)
    {
        // Every scroll, including scrollBy and each fling step, ends here and stays within 0 to
        // the maximum.
        super.scrollTo(clamp(x, getMaxScrollX()), clamp(y, getMaxScrollY()));
    }

    private static int clamp(int value, int max)
    {
        // With a maximum of 0 the result is always 0.
        return value < 0 ? 0 : (value > max ? max : value);
    }

    public void fling(int velocityX, int velocityY)
    {
        // The bounds are the same as the clamp in scrollTo, so the fling stops at the edges.
        _scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
        // A fling restarted while one runs does not register the view a second time.
        if (!_flinging)
        {
            _flinging = true;
            _gestureDetector.addViewInMotion(this);
        }
        postInvalidateOnAnimation();
    }

    public boolean isScrolling()
    {
        return _flinging;
    }

    private void endFling()
    {
        if (_flinging)
        {
            _flinging = false;
            _gestureDetector.removeViewInMotion(this);
        }
    }

    @Override
    public void computeScroll()
    {
        // Called while drawing. Each frame takes the scroller's next position and asks for another
        // frame until the scroller finishes.
        if (_scroller.computeScrollOffset())
        {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidateOnAnimation();
        }
        else
        {
            endFling();
        }
    }

    /**
     * Takes the whole touch stream and scrolls with it. The DpsGestureDetector already sees every
     * event through the CollectionView around it (feeding it here too would report each tap twice).
     * No scrolling while it scales.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While the gesture detector scales, only ACTION_DOWN passes, so a touch can still stop a
        // fling but a pinch does not scroll.
        if (!_gestureDetector.isScaling() || event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            _scrollGestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the touch stream coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the fling and removes the view from the gesture detector, so it is not left
        // registered as in motion after detaching.
        _scroller.forceFinished(true);
        endFling();
        super.onDetachedFromWindow();
    }
}
