/*
 * Stand-in for the LinearTimer library (io.github.krtkush.lineartimer), which no registry here
 * serves. Written from the app's calls in MainActivity, holding only what they use.
 */
package io.github.krtkush.lineartimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring a LinearTimer fills: a faint full circle with an arc drawn over it clockwise from the
 * top, as far as the timer's fill angle.
 */
public class LinearTimerView extends View {

    private static final float STROKE_WIDTH_DP = 4;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int circleRadiusPx; //0 until set: the circle then fits the view
    private float fillAngle; //degrees, 0 to 360

    public LinearTimerView(Context context) {
        this(context, null);
    }

    public LinearTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.argb(60, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);
    }

    public void setCircleRadiusInDp(int radiusInDp) {
        circleRadiusPx = Math.round(radiusInDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /**
     * Set by LinearTimer as the countdown runs.
     */
    void setFillAngle(float fillAngle) {
        this.fillAngle = fillAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = circleRadiusPx > 0 ? circleRadiusPx
                : Math.min(cx, cy) - arcPaint.getStrokeWidth() / 2;
        if (radius <= 0) return;

        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(arcBounds, trackPaint);
        canvas.drawArc(arcBounds, -90, fillAngle, false, arcPaint);
    }
}
