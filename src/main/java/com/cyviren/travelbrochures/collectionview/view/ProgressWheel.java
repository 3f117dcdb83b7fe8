/*
 * Draws the wheel as a square centred in the padded area, sized to the smaller free side. The
 * setters only change state and request a repaint; onDraw measures the time since the previous
 * frame, advances the spin or the animated progress by it, and posts another frame while either is
 * still moving. The first value given to setProgress jumps at once, and only later values animate.
 * The colour setters only repaint.
 */
package com.cyviren.travelbrochures.collectionview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress view: a rim and a bar drawn as an arc over it. Until a progress value is
 * set the wheel is indeterminate and a short arc spins; afterwards the arc shows the progress
 * (0 to 1), animated towards each new value unless set with setImmediateProgress.
 */
public class ProgressWheel extends View {

    /**
     * At 230 degrees per second, a 16 ms frame turns the spinning arc about 3.7 degrees.
     */
    private static final float SPIN_DEGREES_PER_SECOND = 230.0f;
    private static final float INDETERMINATE_ARC_DEGREES = 40.0f;
    /**
     * One full turn per second, so progress moves 1.0 per second: going from 0.25 to 0.75 takes
     * half a second.
     */
    private static final float ANIMATED_DEGREES_PER_SECOND = 360.0f;

    private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();
    /**
     * Three density-independent pixels in device pixels, for example 9 px at density 3.
     */
    private final float _strokeWidth;

    private boolean _determinate = false;
    private float _progress = 0.0f;
    private float _targetProgress = 0.0f;
    private float _spinAngle = 0.0f;
    /**
     * Zero means no frame has been timed yet, and onDraw then counts zero elapsed time, so the
     * first frame does not jump.
     */
    private long _lastFrameTime = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        _strokeWidth = 3.0f * context.getResources().getDisplayMetrics().density;
        _barPaint.setStyle(Paint.Style.STROKE);
        _barPaint.setStrokeWidth(_strokeWidth);
        _barPaint.setColor(Color.WHITE);
        _rimPaint.setStyle(Paint.Style.STROKE);
        _rimPaint.setStrokeWidth(_strokeWidth);
        // The rim is transparent until setRimColor, so only the bar shows by default.
        _rimPaint.setColor(Color.TRANSPARENT);
    }

    public void setBarColor(int color) {
        _barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        _rimPaint.setColor(color);
        invalidate();
    }

    /**
     * Moves the arc to the given fraction (0 to 1) with an animation.
     */
    public void setProgress(float progress) {
        // The first value jumps and turns the wheel determinate, because there is no earlier
        // progress to animate from.
        if (!_determinate) {
            setImmediateProgress(progress);
            return;
        }
        _targetProgress = clamp(progress);
        // A wheel that is not animating posts no frames, so the stored time may be old; resetting
        // it measures the first step from this call instead of making a large jump.
        _lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Sets the arc to the given fraction (0 to 1) at once.
     */
    public void setImmediateProgress(float progress) {
        _determinate = true;
        _progress = clamp(progress);
        // Setting the target equal to the progress stops any animation that is running.
        _targetProgress = _progress;
        invalidate();
    }

    public boolean isDeterminate() {
        return _determinate;
    }

    public float getProgress() {
        return _progress;
    }

    private static float clamp(float progress) {
        return Math.max(0.0f, Math.min(1.0f, progress));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=200, h=100, no padding gives size 100, left 50, top 0.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2.0f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2.0f;
        // Half the stroke is inset on each side so the stroked arc stays inside the square.
        float inset = _strokeWidth / 2.0f;
        _bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(_bounds, 0, 360, false, _rimPaint);

        long now = SystemClock.uptimeMillis();
        float elapsedSeconds = _lastFrameTime == 0 ? 0.0f : (now - _lastFrameTime) / 1000.0f;
        _lastFrameTime = now;

        if (!_determinate) {
            // The modulo keeps the angle in [0, 360).
            _spinAngle = (_spinAngle + elapsedSeconds * SPIN_DEGREES_PER_SECOND) % 360.0f;
            // Minus 90 degrees puts angle zero at the top.
            canvas.drawArc(_bounds, _spinAngle - 90.0f, INDETERMINATE_ARC_DEGREES, false, _barPaint);
            postInvalidateOnAnimation();
        } else {
            if (_progress != _targetProgress) {
                // The step is a fraction of a turn, numerically equal to the elapsed seconds; at
                // 60 frames per second this is about 0.017 per frame.
                float step = elapsedSeconds * ANIMATED_DEGREES_PER_SECOND / 360.0f;
                if (_progress < _targetProgress) {
                    // Min and max stop the progress at the target, so it never overshoots.
                    _progress = Math.min(_targetProgress, _progress + step);
                } else {
                    _progress = Math.max(_targetProgress, _progress - step);
                }
                postInvalidateOnAnimation();
            }
            // The arc runs clockwise from the top: progress 0.5 draws 180 degrees.
            canvas.drawArc(_bounds, -90.0f, _progress * 360.0f, false, _barPaint);
        }
    }
}
