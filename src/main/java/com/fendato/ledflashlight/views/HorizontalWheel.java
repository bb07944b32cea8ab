/*
 * Keeps a position from 0 to 1, snapped to steps of 1/max and moved by sideways drags relative to
 * where the finger went down. Each drag move that changes the snapped value goes to the
 * WheelListener, followed by one completion call when the finger lifts. onDraw paints the track
 * and a marker at the position, grey while the view is disabled.
 */
package com.fendato.ledflashlight.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel turned by dragging sideways: its position goes from 0 to 1 in max steps,
 * the whole width of the view taking it from one end to the other.
 */
public class HorizontalWheel extends View {

    private int max = 100;
    /**
     * Always within 0 to 1 and a whole number of 1/max steps, since only setWidthPercent assigns
     * it.
     */
    private float widthPercent;
    private float downX;
    /**
     * Position when the drag began, so the wheel moves by the drag distance wherever the finger
     * landed.
     */
    private float downPercent;
    private WheelListener listener;
    private final Paint paint = new Paint();

    public HorizontalWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public float getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(float widthPercent) {
        // Clamps to 0..1, then rounds to the nearest step. With max 100: 0.503 gives 50/100 = 0.5,
        // and -0.2 gives 0.
        this.widthPercent = Math.round(Math.max(0.0f, Math.min(1.0f, widthPercent)) * max) / (float) max;
        // Redraws the marker; setting a value from code does not notify the listener.
        invalidate();
    }

    public void setOnWheelVolumeChangeListener(WheelListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel ignores touches, and a zero width is refused because moves divide by
        // it.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true on down is what makes the view receive the moves that follow.
                downPercent = widthPercent;
                return true;
            case MotionEvent.ACTION_MOVE:
                float old = widthPercent;
                // Drag is a fraction of the width. Width 1000, down at x 100 with position 0.2,
                // move to x 400: 0.2 + 300/1000 = 0.5.
                setWidthPercent(downPercent + (event.getX() - downX) / getWidth());
                // Only a change in the snapped value is reported, so moves within one step send
                // nothing.
                if (widthPercent != old && listener != null) {
                    listener.onWheelChanged(widthPercent);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Sent on every up or cancel, even when the drag changed nothing.
                    listener.onWheelChangeCompleted();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isEnabled() ? Color.DKGRAY : Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(isEnabled() ? Color.YELLOW : Color.LTGRAY);
        float x = widthPercent * getWidth();
        // A marker 16 px wide centred on the position, clipped to the view at both ends.
        canvas.drawRect(Math.max(0, x - 8), 0, Math.min(getWidth(), x + 8), getHeight(), paint);
    }
}
