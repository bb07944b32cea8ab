/*
 * Keeps the flashlight's settings (wheel level, light switch and sound switch) in one private
 * preferences file behind a single shared instance. Every setter commits before it returns, so a
 * read right after a set already sees the new value. The width-percent and enabled methods read
 * and write the same keys as the level and switch methods.
 */
package com.fendato.ledflashlight;

import android.content.Context;
import android.content.SharedPreferences;

public class LightSettings {

    /**
     * Package-visible so the tests can set it back to null and start as a new process would.
     */
    static LightSettings instance;
    SharedPreferences prefs;

    public static synchronized LightSettings getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, not the caller's, so the lasting instance holds no
            // activity.
            instance = new LightSettings(context.getApplicationContext());
        }

        return instance;
    }

    private LightSettings(Context context) {
        // Level, switch and sound all live in this one file, so a new instance after a restart
        // reads the same values.
        prefs = context.getSharedPreferences("Flashlight", Context.MODE_PRIVATE);
    }

    // The wheel's position, from 0 (steady light) to 1 (SOS)
    public float getLevel() {
        // Defaults to 0, so a first launch starts at the steady-light end of the wheel.
        return prefs.getFloat("level", 0.0f);
    }

    public void setLevel(float val) {
        // commit() writes synchronously, unlike apply(), so the value is on disk when this
        // returns.
        prefs.edit().putFloat("level", val).commit();
    }

    /**
     * Same key as getLevel, so the wheel's position and the level can't drift apart.
     */
    public float getWidthPercent() {
        return getLevel();
    }

    public void setWidthPercent(float val) {
        setLevel(val);
    }

    // Whether the light is switched on
    public boolean isEnabled() {
        return isSwitchOn();
    }

    public boolean isSwitchOn() {
        // Defaults to true, so on a first launch the light starts switched on.
        return prefs.getBoolean("switch_on", true);
    }

    public void setSwitchOn(boolean val) {
        prefs.edit().putBoolean("switch_on", val).commit();
    }

    public boolean isSoundOn() {
        // Defaults to true: the switch sounds play until the user turns them off.
        return prefs.getBoolean("sound_on", true);
    }

    public void setSoundOn(boolean val) {
        prefs.edit().putBoolean("sound_on", val).commit();
    }
}
