/*
 * Holds a progress fraction clamped to 0..1 and hands it to the overridable drawProgress hook,
 * together with how far the current animation has run, from 0 to 1. An animated set records a
 * start time. Each draw then turns the elapsed time into that rate and invalidates again until the
 * rate reaches 1, so a subclass draws intermediate frames by reading elapseRate.
 */
package cn.ralravex.applestore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.ralravex.applestore.R;

public class AnimatedProgressView extends View {
    private float progress;
    private long startTime;
    private boolean animating;
    private long animDuration;

    public AnimatedProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AnimatedProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AnimatedProgressView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Resets the clock and requests a draw; draw keeps requesting further frames while animating
     * stays true.
     */
    private void startAnimation() {
        animating = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    private void init(Context context, AttributeSet attrs) {
        // With no attributes animDuration stays 0, so every draw gets a rate of 1 at once.
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressView, 0, 0);
        // animDuration gives the full-length animation time in ms, and 0 means no animation.
        animDuration = a.getInt(R.styleable.BaseProgressView_animDuration, 0);
        a.recycle();
    }

    public void setProgressValue(float progress, boolean haveAnim) {
        // Example: -0.2 is stored as 0 and 1.5 as 1.
        this.progress = progress < 0 ? 0 : progress > 1 ? 1 : progress;
        if (haveAnim) {
            startAnimation();
        } else {
            invalidate();
        }
    }

    /**
     * The default hook draws the plain view and ignores both values, so subclasses override it to
     * render progress.
     */
    protected void drawProgress(Canvas canvas, float progress, float elapseRate) {
        super.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // the animation length scales with the progress value
        long elapse = (long) (animDuration * progress);
        // Example: animDuration 1000 and progress 0.5 give elapse 500, and 250 ms after the start
        // the rate is about 0.5; the 0.0005f keeps the division finite when elapse is 0, and the
        // check below forces that case to 1.
        float elapseRate = (System.currentTimeMillis() - startTime) / (0.0005f + elapse);
        if (elapse <= 0 || elapseRate >= 1) {
            elapseRate = 1;
            animating = false;
        }

        drawProgress(canvas, progress, elapseRate);

        // The frame where the rate reached 1 is the last one requested.
        if (animating)
            invalidate();
    }

    protected long getAnimDuration() {
        return animDuration;
    }

    public void setProgress(float value) {
        setProgressValue(value, true);
    }
}
