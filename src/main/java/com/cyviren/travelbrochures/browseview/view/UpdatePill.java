/*
 * A tappable update pill shown in the chrome. A click is forwarded to the view controller's
 * onUpdatePillTapped, and the custom gesture listener reports down and up events as handled and
 * turns a single tap into performClick, which reaches the same click listener. setCustomStyle
 * tints the text, the refresh icon and the pill background from a ChromeStyleDescriptor, leaving
 * unchanged any property that is null. The styling step expects child views with the ids
 * refresh_icon and pill_text.
 */
package com.cyviren.travelbrochures.browseview.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeView;
import com.cyviren.travelbrochures.collectionview.controller.AbstractEntityViewController;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.utils.FontUtils;

public class UpdatePill extends FrameLayout implements ChromeView, HasOnGestureListener
{
    /**
     * May be null, in which case taps are ignored until setViewController is called.
     */
    private AbstractEntityViewController _viewController;

    private OnGestureListener _gestureListener;

    public UpdatePill(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        addOnClickListener();

        _gestureListener = new OnGestureListener.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Down and up both return true, so these events are reported as handled by this
                // pill.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // performClick runs the OnClickListener installed by addOnClickListener, so
                // gesture taps and ordinary clicks take the same path.
                performClick();
                return true;
            }

            @Override
            public boolean onUp(MotionEvent ev)
            {
                return true;
            }
        };
    }

    public void setViewController(AbstractEntityViewController viewController)
    {
        _viewController = viewController;
    }


    private void addOnClickListener()
    {
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_viewController != null)
                {
                    _viewController.onUpdatePillTapped(UpdatePill.this);
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils)
    {
        ImageView refreshIcon = (ImageView)findViewById(R.id.refresh_icon);
        TextView textView = (TextView)findViewById(R.id.pill_text);
        // A null style leaves the current look unchanged.
        if (style != null)
        {
            if (style.fontColor != null)
            {
                textView.setTextColor(style.fontColor);
            }
            if (style.fontFace != null)
            {
                textView.setTypeface(fontUtils.getFontFace(style.fontFace));
            }
            if (style.fontSize != null)
            {
                // setTextSize(float) uses sp units, and intValue drops any fraction, so 14.5
                // becomes 14 sp.
                textView.setTextSize(style.fontSize.intValue());
            }
            if (style.primaryColor != null)
            {
                // The single-argument setColorFilter on ImageView tints the icon with SRC_ATOP
                // mode.
                refreshIcon.setColorFilter(style.primaryColor.intValue());
            }

            if (style.backgroundColor != null)
            {
                // this is the refresh pill shape
                Drawable updatePill = textView.getBackground();
                // SRC_IN keeps the pill shape's alpha mask and replaces its colour with
                // backgroundColor.
                updatePill.setColorFilter(style.backgroundColor.intValue(), PorterDuff.Mode.SRC_IN);
                // The opacity is only applied when a background colour is also given.
                if (style.backgroundOpacity != null)
                {
                    // An opacity from 0 to 1 is scaled to the 0–255 alpha range and truncated; for
                    // example, 0.5 gives 127.
                    updatePill.setAlpha((int)(style.backgroundOpacity * 255.0f));
                }
            }
        }
    }
}
