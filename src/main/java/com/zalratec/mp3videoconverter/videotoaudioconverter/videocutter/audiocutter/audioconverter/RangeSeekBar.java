/*
 * Custom view that draws a track and two circular thumbs and maps touches to two positions in
 * [0,1]. A touch-down picks the thumb to move. Each move and the final lift update that thumb,
 * clamped so that min ≤ max, then redraw. Both values are then reported, converted to the bounds'
 * number type through valueOf.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two draggable thumbs that choose a range between the bounds given; the minimum
 * never passes the maximum. Each drag reports the new values to the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final T absoluteMin, absoluteMax;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumbs' places between 0 and 1.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // Thumb radius of 12 dp in pixels; e.g. 24 px at density 2, which makes the bar 72 px
        // tall.
        radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows what the parent offers; height is always three radii, which the cutter
        // tests rely on to recover the radius from getHeight().
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (radius * 3));
    }

    private float toX(double normalized) {
        // Insets the track by one radius on each side so the thumbs stay fully visible; e.g. width
        // 1048 and radius 24 give a span of 1000, so 0.5 → 24 + 500 = 524.
        return (float) (radius + normalized * (getWidth() - 2 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        // Draws the full track first, then the selected part between the thumbs, then the min and
        // max thumbs on top.
        canvas.drawRect(radius, y - 2, getWidth() - radius, y + 2, paint);
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawRect(toX(normalizedMin), y - 3, toX(normalizedMax), y + 3, paint);
        paint.setColor(Color.rgb(46, 125, 50));
        canvas.drawCircle(toX(normalizedMin), y, radius, paint);
        paint.setColor(Color.rgb(198, 40, 40));
        canvas.drawCircle(toX(normalizedMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of toX, clamped: x = 524 in the toX example gives 0.5, and touches past either
        // end count as 0 or 1.
        double normalized = Math.min(1d, Math.max(0d, (event.getX() - radius) / (getWidth() - 2 * radius)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching left of the min thumb, or nearer to it, grabs min; ties go to max. When
                // the thumbs overlap, a touch to the right moves max and a touch to the left moves
                // min, so they can always be pulled apart.
                draggingMin = normalized < normalizedMin
                        || Math.abs(normalized - normalizedMin) < Math.abs(normalized - normalizedMax);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) {
                    // Clamping stops the thumbs from crossing; dragging min past max leaves both
                    // at max's place.
                    normalizedMin = Math.min(normalized, normalizedMax);
                } else {
                    normalizedMax = Math.max(normalized, normalizedMin);
                }
                invalidate();
                if (listener != null) {
                    // Called on every move and on the lift, not only once at the end.
                    listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
                }
                return true;
        }
        // Other actions, such as cancel, change nothing here.
        return super.onTouchEvent(event);
    }

    /**
     * The value at a place between 0 and 1, in the number type of the bounds.
     */
    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        double min = absoluteMin.doubleValue();
        double value = min + normalized * (absoluteMax.doubleValue() - min);
        if (absoluteMin instanceof Integer) {
            // Rounded, not truncated: bounds 0 to 3000 at 1/3 give 999.99…, reported as 1000.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        // Any other Number type comes back as a Double.
        return (T) Double.valueOf(value);
    }
}
