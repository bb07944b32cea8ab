/*
 * Drives the wheel, the sound toggle and the wheel lock on the launched main screen. turn feeds
 * the wheel a down, move and up, so the level, the pager page and the sounds follow as they would
 * from a finger. The lock tests go through the rewarded-video path, with the network switched off
 * to make the ad load fail.
 */
package com.fendato.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.fendato.ledflashlight.views.HorizontalWheel;
import com.fendato.ledflashlight.views.SwitchButton;
import com.freeapps.ledflashlight.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ControlsTest extends AppTest {

    @Test
    public void turningTheWheelSetsTheLevelAndPagesWithTheLevelAndEndSounds() throws Exception {
        // Marks the reward as already given, so the lock doesn't hold the wheel.
        PrefsManager.getInstance(app).setRewardVideo(true);
        MainActivity main = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the sounds of the start have played
        HorizontalWheel wheel = main.findViewById(R.id.main_hw_wheel);
        ViewPager pager = main.findViewById(R.id.main_level_viewpager);
        // Pages count down as the level rises: level 0 is page 10, 0.5 is page 5 and 1.0 is page
        // 0.
        assertEquals(10, pager.getCurrentItem());

        turn(wheel, 0.5f);
        assertEquals(0.5f, LightSettings.getInstance(app).getLevel(), 0.01f);
        assertEquals(5, pager.getCurrentItem());
        // A move inside the range plays the level sound; the end sound is kept for reaching an
        // end.
        assertTrue(app.switchLevelSound.isPlaying());
        assertFalse(app.switchEndSound.isPlaying());

        turn(wheel, 1.0f);
        assertEquals(1.0f, LightSettings.getInstance(app).getLevel(), 0);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(app.switchEndSound.isPlaying());
    }

    @Test
    public void pagesNearTheEndsStopShortOfThem() throws Exception {
        PrefsManager.getInstance(app).setRewardVideo(true);
        MainActivity main = launch();
        HorizontalWheel wheel = main.findViewById(R.id.main_hw_wheel);
        ViewPager pager = main.findViewById(R.id.main_level_viewpager);
        // Pages 0 and 10 are reached only at the exact ends: 0.96 stops at page 1 and 0.04 at page
        // 9.
        turn(wheel, 0.96f);
        assertEquals(1, pager.getCurrentItem());
        turn(wheel, 0.04f);
        assertEquals(9, pager.getCurrentItem());
    }

    @Test
    public void soundToggleSilencesTheSwitch() throws Exception {
        MainActivity main = launch();
        ToggleButton sound = main.findViewById(R.id.main_sound_switch);
        // Sound starts on, as the saved default is true.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(LightSettings.getInstance(app).isSoundOn());
        assertFalse(sound.isChecked());
        ((SwitchButton) main.findViewById(R.id.main_switch_button)).performClick();
        assertFalse(app.soundOff.isPlaying());
    }

    @Test
    public void aRewardedVideoUnlocksTheWheelForGood() throws Exception {
        MainActivity main = launch();
        HorizontalWheel wheel = main.findViewById(R.id.main_hw_wheel);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lock_layout).getVisibility());
        turn(wheel, 0.5f);
        // While locked, the drag leaves the saved level at 0.
        assertEquals(0.0f, LightSettings.getInstance(app).getLevel(), 0);

        // Online, a video is loaded, so the lock button shows it and the reward unlocks the wheel.
        main.findViewById(R.id.lock_button).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.lock_layout).getVisibility());
        assertTrue(PrefsManager.getInstance(app).isRewardVideoUnlocked());
        turn(wheel, 0.5f);
        assertEquals(0.5f, LightSettings.getInstance(app).getLevel(), 0.01f);
    }

    @Test
    public void withoutALoadedVideoTheLockButtonLoadsOneAndAFailedLoadShowsAToast() throws Exception {
        // Offline, so the video load fails.
        setOnline(false);
        MainActivity main = launch();
        View progress = main.findViewById(R.id.progress_bar);
        main.findViewById(R.id.lock_button).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // After a failed load the progress bar hides, a toast says so and the lock stays.
        assertEquals("Failed to load Ad, Please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lock_layout).getVisibility());

        setOnline(true);
        // Online, the same button loads the video and grants the reward in one go.
        main.findViewById(R.id.lock_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lock_layout).getVisibility());
    }

    /** Drags the wheel sideways to the given position. */
    static void turn(HorizontalWheel wheel, float to) {
        float dx = (to - wheel.getWidthPercent()) * wheel.getWidth();
        // All events share time 0 and y 10; only x changes, since the wheel reads only the
        // sideways distance.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, 10, 0));
    }
}
