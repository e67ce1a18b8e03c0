/*
 * Draws expanding, fading rings behind the layout's children. startRippleAnimation runs an endless
 * linear animator that moves phase from 0 to 1 every 3 seconds and asks for a redraw on each step.
 * onDraw derives three rings from phase; each grows from the centre to half the smaller side while
 * fading out.
 */
package com.ralladex.wifi.discover.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.ralladex.wifi.discover.R;

/**
 * A RelativeLayout that, once startRippleAnimation is called, draws circles expanding from its
 * centre and fading out behind its children.
 */
public class RipplePulseLayout extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION_MILLIS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float phase;

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // ViewGroups skip onDraw by default; without this the rings would not be drawn.
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the smaller side, so the largest ring fits inside the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Rings are a third of a cycle apart: at phase 0.5 the fractions are 0.5, 0.833 and
            // 0.167 (0.5 + 0.667 wraps past 1), so a new ring leaves the centre every second.
            float fraction = (phase + (float) i / RIPPLE_COUNT) % 1f;
            // Opacity falls linearly with size: fraction 0 gives 255, fraction 0.5 gives 127 after
            // the cast, and full size gives 0.
            paint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }
}
