/*
 * Launches the app from its manifest launcher through Robolectric, follows the splash to
 * MainActivity and keeps its controller so tests can drive the lifecycle. await and torchOn poll
 * state that other threads change, running the main looper between checks. setOnline swaps the
 * active network. After each test endProcess stops the light threads and clears the statics, so
 * the next test starts as a fresh process.
 */
package com.fendato.ledflashlight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does: the launcher activity from the manifest, inside the application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Robolectric creates the application class given in the test setup, so this cast reaches the
     * play store binding and sounds the tests check.
     */
    final HostApplication app = (HostApplication) RuntimeEnvironment.getApplication();
    final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    /**
     * Saved at construction so setOnline(true) can put back the network the device started with.
     */
    final NetworkInfo network = connectivity.getActiveNetworkInfo();
    ActivityController<MainActivity> controller;

    Activity startSplash() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the launch intent, so tests follow whatever activity the
        // manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    MainActivity launch() throws Exception {
        return follow(startSplash());
    }

    /** Follows the splash into the main screen. */
    MainActivity follow(Activity splash) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array carries the started intent out of the lambda; the splash gets up
        // to 7 seconds to move on.
        assertTrue(await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 7000));
        // Kept so tests can pause, stop, restart and resume the main screen.
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return controller.get();
    }

    void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked at least once even with a zero time, since the deadline test
        // comes after it.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs posted main-thread work each round, so callbacks that other threads post can
            // change the state.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // A short sleep gives the app's background threads time to run between checks.
            Thread.sleep(5);
        }
    }

    static boolean torchOn() {
        synchronized (MainActivity.instance) { // the lock under which the app sets the torch
            Camera camera = FlashLightApplication.instance.camera;
            // On means a camera is open and its flash mode is torch; a closed camera counts as
            // off.
            return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        }
    }

    /** The statics that a new process would start without. */
    @After
    public void endProcess() throws Exception {
        // Stops the flashing threads and the ad timer first so none of them carries into the next
        // test.
        FlashLightApplication.instance.stopFlashing();
        if (MainActivity.instance != null) {
            MainActivity.instance.adTimer.cancel();
        }
        MainActivity.instance = null;
        MainActivity.resumed = false;
        // The field is private, so reflection is the only way to reset it.
        java.lang.reflect.Field rewardRequested = MainActivity.class.getDeclaredField("rewardRequested");
        rewardRequested.setAccessible(true);
        rewardRequested.set(null, false);
        PrefsManager.instance = null;
        LightSettings.instance = null;
        AdConfig.adsRemoved = false;
    }
}
