package com.cyviren.travelbrochures.collectionview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.R;

/**
 * Full-screen splash (R.layout.view_splash_screen) shown while the first collection loads.
 */
public class SplashScreenView extends FrameLayout {

    private static final long FADE_DURATION_MS = 300;

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by ViewFactory after inflation: the splash covers what loads below it and takes the
     * touches so that nothing there reacts while it is shown.
     */
    public void postConstruct() {
        setBackgroundColor(getResources().getColor(R.color.splash_background));
        setClickable(true);
        setAlpha(1.0f);
    }

    /**
     * Fades the splash out and removes it from its parent.
     */
    public void dismiss() {
        animate().alpha(0.0f).setDuration(FADE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(SplashScreenView.this);
                }
            }
        });
    }
}
