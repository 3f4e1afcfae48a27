/*
 * Draws a progress ring: a light grey full circle as the track, then an arc in
 * MainApplication.ColorPrimary sized from the last value given to setProgress, which also asks for
 * a redraw.
 */
package com.allevel.stopcigarette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring drawn for a share from 0 to 1: the reached part in the theme's primary colour over a grey
 * track, starting at the top.
 */
public class CircularProgress extends View {
    private float mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by half of it so the
        // thick line stays inside the view; a 200 by 100 view gets a 10 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(MainApplication.ColorPrimary);
        // -90 degrees is twelve o'clock; a progress of 0.6 sweeps 216 degrees clockwise.
        canvas.drawArc(mOval, -90, 360 * mProgress, false, mPaint);
    }
}
