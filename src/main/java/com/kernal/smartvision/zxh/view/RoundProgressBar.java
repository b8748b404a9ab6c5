/*
 * setMax and setProgress store their values and invalidate, and onDraw redraws the gray ring, the
 * blue arc and the percentage from them. setProgress also dismisses the dialog field, once set,
 * when the progress reaches the max.
 */
package com.kernal.smartvision.zxh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top, with the percentage in its middle. When the progress
 * reaches the max, the ProgressDialog2 holding the ring is dismissed.
 */
public class RoundProgressBar extends View {

    private int max = 100;
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    /** Set by ProgressDialog2. */
    ProgressDialog2 dialog;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        // Any value at or above max dismisses; progress set without a dialog only redraws.
        if (progress >= max && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: in a 240x240 view the ring is 20 px wide and the radius is 120 - 20 = 100.
        float ringWidth = getWidth() / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts the arc at the top. Example: 25 of 100 sweeps 90 degrees clockwise. A max of
        // 0 or less draws no arc.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);

        // Integer division rounds down: 1 of 3 shows 33%.
        int percent = max > 0 ? progress * 100 / max : 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        // Moving the baseline by half of (descent + ascent) centers the text vertically on cy.
        canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
