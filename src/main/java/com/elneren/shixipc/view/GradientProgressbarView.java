/*
 * Draws three arcs over each other in onDraw: a grey full track, a light-blue arc for
 * sleepProgress, and a cyan-to-blue gradient arc for progress. Each setter clamps its value and
 * calls invalidate to redraw.
 */
package com.elneren.shixipc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 配网进度环: 0..400 (400 = 100%), 渐变色.
 */
public class GradientProgressbarView extends View {

    private static final int MAX = 400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int sleepProgress;

    public GradientProgressbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Clamps only from above: 500 becomes 400, and there is no lower bound.
     */
    public void setProgress(int progress) {
        this.progress = Math.min(progress, MAX);
        invalidate();
    }

    /** The lighter part of the ring: how far the device has come before this step. */
    public void setSleepProgress(int sleepProgress) {
        this.sleepProgress = Math.min(sleepProgress, MAX);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twelfth of the shorter side, and the arc rectangle is inset by the
        // whole stroke. A 240 px square gives a stroke of 20 and a rectangle from 20 to 220.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Clears the gradient left by the previous draw, so the track and the sleep arc use plain
        // colours.
        paint.setShader(null);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(0xFF90CAF9);
        // Starts at the top (-90°) and sweeps clockwise by 360 × value / 400. For example, 100
        // gives 90°, a quarter ring.
        canvas.drawArc(rect, -90, 360f * sleepProgress / MAX, false, paint);
        paint.setShader(new SweepGradient(rect.centerX(), rect.centerY(), Color.CYAN, 0xFF1E88E5));
        canvas.drawArc(rect, -90, 360f * progress / MAX, false, paint);
    }
}
