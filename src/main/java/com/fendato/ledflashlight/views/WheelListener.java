/*
 * Callbacks from HorizontalWheel: each new position during a drag, then one call when it ends.
 */
package com.fendato.ledflashlight.views;

public interface WheelListener {

    void onWheelChanged(float newValue);

    void onWheelChangeCompleted();
}
