/*
 * A tappable text view that shows ON or OFF with a matching colour. A click flips the state and
 * passes the new state to the listener. Setting the state from code only updates the look.
 */
package com.fendato.ledflashlight.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The main on/off switch: a tap flips it and tells the listener.
 */
public class SwitchButton extends TextView {

    public interface SwitchListener {
        void onSwitchChanged(boolean isOn);
    }

    private boolean isOn;
    private SwitchListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        // Starts OFF; owners set the saved state with setSwitchState, which doesn't call the
        // listener.
        setSwitchState(false);
    }

    public void setSwitchState(boolean isOn) {
        this.isOn = isOn;
        setText(isOn ? "ON" : "OFF");
        setBackgroundColor(isOn ? 0xFF7CD957 : 0xFFB0B0B0);
    }

    public void setOnSwitchListener(SwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Flipped before the listener runs, so it receives the new state.
        setSwitchState(!isOn);
        if (listener != null) {
            listener.onSwitchChanged(isOn);
        }
        // Still calls the super method so any click listener and the click accessibility event run
        // as usual.
        return super.performClick();
    }
}
