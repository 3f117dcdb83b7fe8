package com.cyviren.travelbrochures.content.overlays;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The controls of the full-screen video: the full-screen button leaves full screen, finishing the
 * activity.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls
{
    public FullscreenCustomVideoControls(Context context)
    {
        super(context);
    }

    public FullscreenCustomVideoControls(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFullscreenButtonClicked()
    {
        if (getContext() instanceof Activity)
        {
            ((Activity) getContext()).finish();
        }
    }
}
