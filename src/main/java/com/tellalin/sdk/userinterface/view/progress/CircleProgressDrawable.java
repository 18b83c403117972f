/*
 * Draws a circular progress indicator: a thin outer ring, a filled inner disc and a thick
 * round-capped arc in the progress colour. Values are set through Builder and read in draw each
 * time the drawable is drawn, and setProgress stores its value and requests a redraw. In
 * determinate mode progress is a fraction turned into a sweep that starts at the top. In
 * indeterminate mode it is the arc's start angle, with a fixed 90-degree sweep.
 */
package com.tellalin.sdk.userinterface.view.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleProgressDrawable extends Drawable {

    protected final int strokeWidth;
    protected final RectF arcBounds;
    protected int ringColor;
    protected int progressColor;
    protected int fillColor;
    private final Paint paint;
    protected float sizeRatio;
    protected boolean indeterminate;
    /**
     * Held in degrees in both modes: the sweep angle when determinate, the start angle when
     * indeterminate.
     */
    protected float progress = 0f;

    /**
     * Package-private, so callers outside the package go through Builder.
     */
    CircleProgressDrawable(int strokeWidth, float sizeRatio, int ringColor,
                           int progressColor, int fillColor) {
        this.ringColor = ringColor;
        this.progressColor = progressColor;
        this.fillColor = fillColor;

        paint = new Paint();
        paint.setAntiAlias(true);

        this.strokeWidth = strokeWidth;
        arcBounds = new RectF();
        this.sizeRatio = sizeRatio;
        this.indeterminate = false;
    }

    public void setProgress(float progress) {
        // Example: setProgress(0.25f) in determinate mode stores 90, a quarter circle. The stored
        // value is not converted when the mode later changes.
        if (indeterminate)
            this.progress = progress;
        else
            this.progress = progress * 360;
        invalidateSelf();
    }

    public void setIndeterminate(boolean indeterminate) {
        // Takes effect on the next draw; no redraw is requested here.
        this.indeterminate = indeterminate;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Computed with integers. For 100x100 bounds and stroke 10, radius = 50 - 5 = 45 and the
        // inner disc radius at ratio 0.75 is 33.75; left and top become 5, and right and bottom
        // become 95.
        float radius = Math.min(bounds.height(), bounds.width()) / 2
                - strokeWidth / 2;
        final float innerRadius = sizeRatio * radius;
        float left = (bounds.width() - radius * 2) / 2;
        float top = (bounds.height() - radius * 2) / 2;
        float right = radius * 2 + left;
        float bottom = radius * 2 + top;

        // Draw ring
        paint.setStyle(Paint.Style.STROKE);
        // The ring is always a 1-pixel stroke at the full radius, whatever strokeWidth is.
        paint.setStrokeWidth(1);
        paint.setColor(ringColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);

        // Draw fill color
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerRadius,
                paint);

        // Draw progress arc
        final int startAngle = 270;

        // The arc box is pulled in by half the stroke (integer division, so 5 for stroke 10,
        // giving 10..90), which keeps the thick stroke inside the ring. The start angle 270 is the
        // top in Canvas angles, so determinate progress grows clockwise from twelve o'clock.
        float shrinkFactor = strokeWidth / 2;
        left += shrinkFactor;
        top += shrinkFactor;
        right -= shrinkFactor;
        bottom -= shrinkFactor;

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

/**
 * For Round Ended Brush
 */
        paint.setStrokeCap(Paint.Cap.ROUND);

        arcBounds.set(left, top, right, bottom);
        if (indeterminate)
            canvas.drawArc(arcBounds, progress, 90, false, paint);
        else
            canvas.drawArc(arcBounds, startAngle, progress, false, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public static class Builder {

        int strokeWidth;
        /**
         * No setter exists, so every built drawable uses 0.75; colours left unset stay 0, which is
         * fully transparent.
         */
        float sizeRatio = 0.75f;
        int ringColor, progressColor, fillColor;

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircleProgressDrawable build() {
            return new CircleProgressDrawable(strokeWidth, sizeRatio, ringColor,
                    progressColor, fillColor);
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public Builder setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        public Builder setFillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }
    }
}
