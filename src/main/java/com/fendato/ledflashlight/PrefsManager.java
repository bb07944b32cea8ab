/*
 * Lazily created singleton over the private Flashlight preferences file, storing the ads-removed
 * and reward-video flags. Every setter writes through one shared editor and commits synchronously.
 */
package com.fendato.ledflashlight;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    public static Context appContext;

    public static PrefsManager instance;
    public static PrefsManager getInstance(Context context){
        if (instance == null){
            // The application context is kept, so the singleton does not hold on to the first
            // caller's activity.
            instance = new PrefsManager(context.getApplicationContext());
        }

        return instance;
    }

    private PrefsManager(Context context) {
        appContext = context;
        prefs = appContext.getApplicationContext().getSharedPreferences("Flashlight", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setAdsRemoved(boolean val) {
        editor.putBoolean("removeads", val);
        editor.commit();
    }

    public boolean isAdsRemoved() {
        return prefs.getBoolean("removeads", false);
    }

    public void setRewardVideo(boolean val) {
        editor.putBoolean("reward_video", val);
        editor.commit();
    }

    public boolean isRewardVideoUnlocked() {
        // Removing ads also unlocks the reward video; otherwise the stored reward_video flag
        // decides, and it defaults to false.
        return !isAdsRemoved() ? prefs.getBoolean("reward_video", false) : true;
    }
}
