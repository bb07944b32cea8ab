/*
 * Checks the light itself: the switch, the camera permission prompt, the screen light without a
 * flash, the strobe and SOS, the system keys and the background. torchOn and toggles poll the
 * camera's flash mode, because the app sets the torch from its own thread. Levels are changed
 * through LightSettings while the light runs, which shows that the light thread reads the level as
 * it goes.
 */
package com.fendato.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.fendato.ledflashlight.views.SwitchButton;
import com.freeapps.ledflashlight.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class LightTest extends AppTest {

    @Test
    public void switchTurnsTheTorchOnAndOffForGoodWithSoundAndASavedOffStaysOff() throws Exception {
        // Saved off before launch, so the launch must not start the light.
        LightSettings.getInstance(app).setSwitchOn(false);
        MainActivity main = launch();
        assertNull(shadowOf(app.camera).getPreviewDisplay()); // the torch was never started
        SwitchButton button = main.findViewById(R.id.main_switch_button);
        button.performClick();
        assertTrue(app.soundOn.isPlaying());
        // The torch is set on another thread, so the test waits for it.
        assertTrue(await(AppTest::torchOn, 1000));
        assertTrue(((ToggleButton) main.findViewById(R.id.main_light_switch)).isChecked());

        button.performClick();
        assertTrue(app.soundOff.isPlaying());
        assertTrue(await(() -> !torchOn(), 1000));
        // No strobe flicker while off: no flash change in 300 ms.
        assertEquals(0, toggles(300));
        assertEquals("OFF", button.getText());
        assertFalse(((ToggleButton) main.findViewById(R.id.main_light_switch)).isChecked());
        assertTrue(main.findViewById(R.id.main_more_app_button).isSelected());
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAndGrantingTurnsTheLightOn() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Asked for at launch with request code 1.
        assertEquals(1, asked.requestCode);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume(); // the prompt closes
        // A resume after a denial doesn't ask again.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        ((SwitchButton) main.findViewById(R.id.main_switch_button)).performClick();
        // A tap on the switch asks again, this time with code 2.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(torchOn());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Granting under code 2 turns the light on with its sound.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(app.soundOn.isPlaying());
        assertTrue(await(AppTest::torchOn, 1000));
    }

    @Test
    public void withoutAFlashANoticeShowsOnceAndTheScreenLightsWhite() throws Exception {
        // Without a flash, the app shows a notice and lights the screen white.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity main = launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(await(() -> main.findViewById(R.id.main_fl_white).getVisibility() == View.VISIBLE, 1000));
        // Opening the camera again adds no second notice.
        app.openCamera();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void flashThreadGivesASteadyLightAtZeroAndAStrobeWhosePeriodFollowsTheLevel() throws Exception {
        launch();
        assertTrue(await(AppTest::torchOn, 2000));
        // At level 0 the light stays on without flicker.
        assertEquals(0, toggles(500));
        LightSettings.getInstance(app).setLevel(0.9f); // 100 ms
        int fast = toggles(1000);
        LightSettings.getInstance(app).setLevel(0.5f); // 500 ms
        // The first 500 ms are dropped so the slower period has taken over before counting.
        toggles(500);
        int slow = toggles(1000);
        // At 100 ms a second holds about 10 changes and at 500 ms about 2; asking only for three
        // times as many leaves room for thread timing.
        assertTrue(fast + " against " + slow, slow >= 1 && fast >= 3 * slow);
    }

    @Test
    public void atTheTopTheLightSignalsSos() throws Exception {
        launch();
        assertTrue(await(AppTest::torchOn, 2000));
        // At the top of the range the light sends SOS.
        LightSettings.getInstance(app).setLevel(1.0f);
        StringBuilder flashes = new StringBuilder();
        long onSince = -1;
        boolean first = true;
        long end = System.currentTimeMillis() + 8000;
        // Collects up to 8 flashes, giving up after 8 seconds.
        while (flashes.length() < 8 && System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            if (torchOn() && onSince < 0) {
                onSince = now;
            } else if (!torchOn() && onSince >= 0) {
                if (!first) { // the first flash began as the steady light
                    // A flash under 375 ms counts as short, anything longer as long.
                    flashes.append(now - onSince < 375 ? 'S' : 'L');
                }
                first = false;
                onSince = -1;
            }
            Thread.sleep(2);
        }
        // SOS is three short, three long and three short; with the first flash dropped, two shorts
        // come first.
        assertEquals("SSLLLSSS", flashes.toString());
    }

    @Test
    public void homeAndRecentAppsKeysTurnTheLightOffAndOtherReasonsDoNot() throws Exception {
        MainActivity main = launch();
        assertTrue(await(AppTest::torchOn, 2000));
        // A system dialog closing for a reason other than the home or recent-apps key leaves the
        // light on.
        closeSystemDialogs("globalactions");
        assertTrue(LightSettings.getInstance(app).isSwitchOn());

        // The home key turns the light off, saves the switch off and plays the off sound.
        closeSystemDialogs("homekey");
        assertFalse(LightSettings.getInstance(app).isSwitchOn());
        assertTrue(app.soundOff.isPlaying());
        assertTrue(await(() -> !torchOn(), 1000));
        assertEquals("OFF", ((SwitchButton) main.findViewById(R.id.main_switch_button)).getText());

        ((SwitchButton) main.findViewById(R.id.main_switch_button)).performClick();
        closeSystemDialogs("recentapps");
        assertFalse(LightSettings.getInstance(app).isSwitchOn());
    }

    @Test
    public void leavingTheForegroundReleasesTheLightAndResumingBringsItBack() throws Exception {
        launch();
        assertTrue(await(AppTest::torchOn, 2000));
        controller.pause().stop(); // another screen of the app's own: still in the foreground
        assertNotNull(app.camera);
        assertTrue(app.wakeLock.isHeld());

        controller.restart().resume();
        // With the process reported as cached, the app counts as in the background when it stops.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        controller.pause().stop();
        // In the background the camera and the wake lock are released and the resumed flag is
        // cleared.
        assertNull(app.camera);
        assertFalse(app.wakeLock.isHeld());
        assertFalse(MainActivity.resumed);

        // Coming back takes the wake lock again and restarts the torch.
        controller.restart().resume();
        assertTrue(app.wakeLock.isHeld());
        assertTrue(await(AppTest::torchOn, 1000));
    }

    /** How often the torch changes within the given time. */
    static int toggles(long millis) throws InterruptedException {
        int toggles = 0;
        boolean on = torchOn();
        // Polls every 2 ms, so a change shorter than that can be missed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(2)) {
            if (torchOn() != on) {
                on = !on;
                toggles++;
            }
        }
        return toggles;
    }

    void closeSystemDialogs(String reason) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Idles the main looper so the broadcast receiver has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
