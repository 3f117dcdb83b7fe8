package com.cyviren.travelbrochures.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Builds the animations of overlays. One instance is shared (ApplicationModule provides it).
 */
public class AnimatorSetFactory
{
    public AnimatorSet createAnimatorSet()
    {
        return new AnimatorSet();
    }

    /**
     * Fades `in` from transparent to opaque and, at the same time, `out` to transparent. Either may
     * be null.
     */
    public AnimatorSet createCrossfade(View out, View in, long durationMs)
    {
        AnimatorSet set = createAnimatorSet();
        AnimatorSet.Builder builder = null;
        Animator fadeIn = in != null ? ObjectAnimator.ofFloat(in, View.ALPHA, 0.0f, 1.0f) : null;
        Animator fadeOut = out != null ? ObjectAnimator.ofFloat(out, View.ALPHA, out.getAlpha(), 0.0f) : null;
        if (fadeIn != null)
        {
            builder = set.play(fadeIn);
        }
        if (fadeOut != null)
        {
            if (builder != null)
            {
                builder.with(fadeOut);
            }
            else
            {
                set.play(fadeOut);
            }
        }
        set.setDuration(durationMs);
        return set;
    }
}
