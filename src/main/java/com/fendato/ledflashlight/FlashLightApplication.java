/*
 * Application singleton that owns the camera used as a torch, the UI sounds, a dim wake lock and
 * the background thread that drives flashing. onCreate stores the static instance first, then
 * initializes ads, OneSignal and services; other code reaches all of this through instance.
 * openCamera must succeed before the torch calls do anything, and releaseCamera undoes it.
 * startFlashing runs flashRunnable on a new thread that loops, choosing a phase from LightSettings
 * and MainActivity's level checks and updating the shared public fields flashOn, blinkMode and
 * blinkCount; stopFlashing ends that loop and waits for it.
 */
package com.fendato.ledflashlight;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;

import com.freeapps.ledflashlight.R;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

public class FlashLightApplication extends Application {
    /**
     * Set by openCamera. It is false when the device has no flash or the camera failed to open,
     * and every torch call is then skipped.
     */
    public boolean hasFlash;
    public Camera camera;
    public MediaPlayer soundOn;
    public MediaPlayer soundOff;
    public MediaPlayer shutterSound;
    public MediaPlayer switchLevelSound;
    public MediaPlayer switchEndSound;
    /**
     * blinkMode cycles through 0 to 3 and blinkCount counts off-to-on transitions within a mode;
     * blinkPattern advances both on the flashing thread.
     */
    public int blinkMode = 0;
    public int blinkCount = 0;
    public boolean flashOn = true;
    public static FlashLightApplication instance;
    private Thread flashThread;
    /**
     * Checked by the loop in flashRunnable, and it is what reliably ends that loop: the sleeps
     * inside the runnable catch InterruptedException, which clears the thread's interrupt flag.
     */
    private boolean stopRequested = false;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    /**
     * Load sound resources into memory
     */
    private void loadSounds() {
        try {
            // MediaPlayer.create returns null when a resource cannot be prepared, so any of these
            // fields may be null after loading.
            soundOn = MediaPlayer.create(this.getApplicationContext(), R.raw.sound_on);
            soundOff = MediaPlayer.create(this.getApplicationContext(), R.raw.sound_off);
            shutterSound = MediaPlayer.create(this.getApplicationContext(), R.raw.shutter_up);
            switchLevelSound = MediaPlayer.create(this.getApplicationContext(), R.raw.switch_level);
            switchEndSound = MediaPlayer.create(this.getApplicationContext(), R.raw.switch_end);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize OneSignal
     */
    protected void initOneSignal() {
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true).init();
    }

    /**
     * Load settings and audio, prepare power management
     */
    public void initServices() {
        LightSettings.getInstance(getApplicationContext());
        LightSettings.getInstance(getApplicationContext()).setLevel(0.0f);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FlashLight");
        loadSounds();
    }

    public void turnOnTorch() {
        try {
            if (this.hasFlash) {
                // Torch mode is set by reading the camera parameters, changing them and writing
                // them back. Any error, including a null camera before openCamera has run, is
                // swallowed.
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
            }
        } catch (Throwable ignore) {
        }
    }

    public void turnOffTorch() {
        try {
            if (hasFlash) {
                Camera.Parameters params = instance.camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                instance.camera.setParameters(params);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Open camera hardware for torch control (handles Android 6.0+ permissions & Huawei quirks)
     */
    public void openCamera() {
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // On Android 6.0 and later, if the runtime camera permission is missing, the method
        // returns before opening anything; hasFlash keeps the value from the feature check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)
            return;

        // Check if it is Huawei phone
        String brandName = Build.MANUFACTURER;
        if (hasFlash) {
            try {
                // The null check makes repeated calls reuse the camera that is already open;
                // releaseCamera clears it so the next call opens it again.
                if (camera == null) {
                    camera = Camera.open();
                    // Huawei phones skip the preview texture
                    if (brandName == null || !brandName.toLowerCase().contains("huawei")) {
                        // The preview texture is attached unless the manufacturer name contains
                        // the checked brand; a null manufacturer also gets the texture.
                        camera.setPreviewTexture(new SurfaceTexture(0));
                    }
                    camera.startPreview();
                }

                if (camera == null) {
                    hasFlash = false;
                }

            } catch (Throwable exc) {
                // Any failure while opening or starting the preview disables the torch and shows a
                // notice. The dialog has its own try because MainActivity.instance may be unable
                // to show it.
                hasFlash = false;
                try {
                    new AlertDialog.Builder(MainActivity.instance)
                            .setTitle("Attention")
                            .setMessage("Your camera flashlight is occupied by another app, please close that app and try again.")
                            .setPositiveButton("OK", null).show();
                } catch (Throwable ignore) {
                }
            }
        } else {
            // On devices without a flash, the screen-light notice appears only once: the nocamera
            // flag in the camera_info prefs is committed synchronously, so later starts skip it.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("camera_info", Context.MODE_PRIVATE);
            boolean hasNotifiedNoCamera = pref.getBoolean("nocamera", false);
            if (!hasNotifiedNoCamera) {
                new AlertDialog.Builder(MainActivity.instance)
                        .setTitle("Attention")
                        .setMessage("Your phone doesn't have camera flashlight. We'll light up the screen instead.")
                        .setPositiveButton("OK", null).show();
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("nocamera", true);
                editor.commit();
            }
        }
    }

    /**
     * Release camera resources
     */
    public void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release and the field is nulled, so openCamera and the
            // torch calls see the camera as gone.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Start the flashing thread with blink pattern logic
     */
    public void startFlashing() {
        stopRequested = false;
        // flashThread holds only the newest thread, so each startFlashing should be followed by
        // stopFlashing before the next start.
        flashThread = new Thread(flashRunnable);
        flashThread.start();
    }

    /**
     * Stop the flashing thread and wait for it to finish
     */
    public void stopFlashing() {
        if (flashThread != null) {
            // The interrupt cuts short any current sleep, stopRequested stops the loop at its next
            // check, and join blocks the caller until the thread exits.
            flashThread.interrupt();
            try {
                stopRequested = true;
                flashThread.join();
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
            flashThread = null;
        }
    }

    private Runnable flashRunnable = new Runnable() {
        private void setFlashOnAndWait() {
            instance.flashOn = true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }

        private void toggleAfterDelay() {
            // Strobe with a delay taken from the level setting
            try {
                // The delay shrinks as the level grows: a level of 0.25 gives 0.75 s, so the light
                // flips state every 750 ms.
                float delaySeconds = 1.0f - LightSettings.getInstance(MainActivity.instance).getLevel();
                Thread.sleep((int) (delaySeconds * 1000.0f));
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
            // Toggle flash state after delay
            FlashLightApplication.this.flashOn = !FlashLightApplication.this.flashOn;
        }

        // Waits for a step length set by the mode, then toggles flashOn. Modes 0 and 2 use 250 ms
        // steps and mode 1 uses 500 ms, and every third off-to-on transition moves to the next
        // mode, giving three short, three long and three short flashes. Entering mode 3 forces the
        // light off; the next call holds it off for 500 ms, then returns to mode 0 with the light
        // on.
        private void blinkPattern() {
            // Blinking patterns
            try {
                if (instance.blinkMode == 0) {
                    Thread.sleep(250);
                } else if (instance.blinkMode == 1) {
                    Thread.sleep(500);
                } else if (instance.blinkMode == 2) {
                    Thread.sleep(250);
                } else if (instance.blinkMode == 3) {
                    Thread.sleep(500);
                    instance.blinkMode = 0;
                    instance.flashOn = true;
                    return;
                }
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }

            // Toggle & handle blink mode transitions
            if (!instance.flashOn) {
                instance.blinkCount++;

                // Example: in mode 0 with blinkCount 2 and the light off, this step raises the
                // count to 3, resets it to 0 and moves to mode 1, while the toggle below turns the
                // light on.
                if (instance.blinkCount == 3) {
                    instance.blinkCount = 0;
                    instance.blinkMode++;
                    instance.blinkMode = instance.blinkMode % 4;
                }
            }

            instance.flashOn = !instance.flashOn;

            if (instance.blinkMode == 3) {
                instance.flashOn = false;
            }
        }

        private void idleWait() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Run this thread at the lowest priority so it does not freeze the main UI
            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_LOWEST
            );

            // Each pass chooses one phase. If settings are disabled, the torch is released and the
            // loop idles for 100 ms; otherwise MainActivity's level checks select steady, strobe
            // or blink handling, and each of these sleeps so the loop does not spin.
            while (flashThread != null && !flashThread.isInterrupted() && !stopRequested) {
                LightSettings settings = LightSettings.getInstance(MainActivity.instance);

                // 3 phases: Minimum - between - Maximum
                if (!settings.isEnabled()) {
                    MainActivity.instance.releaseTorch();

                    idleWait();

                } else if (MainActivity.instance.isAtMinimum()) {
                    MainActivity.instance.enableTorch();
                    setFlashOnAndWait();

                } else if (MainActivity.instance.isBetweenExtremes()) {
                    MainActivity.instance.syncTorchState();
                    toggleAfterDelay();

                } else if (MainActivity.instance.isAtMaximum()) {
                    MainActivity.instance.restoreTorch();
                    blinkPattern();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any initialization, because other classes and the flashing runnable reach
        // the application through this static field.
        instance = this;

        MobileAds.initialize(this, getString(R.string.ad_app_id));
        initOneSignal();
        initServices();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
