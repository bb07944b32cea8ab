/*
 * Runs the flashlight's single screen. A horizontal wheel stores a width percent in LightSettings,
 * and refreshControls maps it onto an 11-page level pager; a switch turns the torch on or off
 * through FlashLightApplication's shared camera, or shows a white overlay when there is no flash.
 * onCreate wires the ads, dialogs, pager, key watcher and billing. onResume, guarded by the static
 * resumed flag, does the one-time view setup, wake lock and flashing, and onStop undoes them only
 * when the app leaves the foreground. A 40-second timer drives five banners in a fallback chain,
 * and a rewarded video or an in-app purchase unlocks the wheel; the purchase also removes ads.
 */
package com.fendato.ledflashlight;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.vending.billing.IInAppBillingService;
import com.freeapps.ledflashlight.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.fendato.ledflashlight.views.HorizontalWheel;
import com.fendato.ledflashlight.views.SwitchButton;
import com.fendato.ledflashlight.views.WheelListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the lock, more-apps, rate, cancel, share, feedback, privacy and terms
 * buttons, dispatching on the view id.
 */
public class MainActivity extends Activity implements OnClickListener {

    /**
     * Set in onCreate so other classes can reach the live activity; a later onCreate overwrites
     * it.
     */
    public static MainActivity instance;
    /**
     * Static, so it outlives this activity object within the process. It is set by the first
     * onResume of a foreground session and cleared in onStop only when the app is no longer in the
     * foreground. It keeps initViews, the wake-lock acquire and startFlashing to once per session,
     * paired with onStop's teardown.
     */
    public static boolean resumed = false;
    /**
     * Static; the first onPageSelected after the process starts plays no sound, so the pager
     * moving to the stored level on startup stays silent.
     */
    private static boolean firstPageSwipe = true;
    /**
     * Set when the lock button is tapped while no rewarded ad is ready. The reward listener then
     * shows the video as soon as it loads, or reports a failure; while it is false, a load
     * finishes silently.
     */
    private static boolean rewardRequested = false;
    private InterstitialAd interstitialAd;
    private ViewPager levelPager;
    private HorizontalWheel brightnessWheel;
    private SwitchButton mainSwitch;
    private ToggleButton lightToggle;
    private ToggleButton soundToggle;
    private FrameLayout whiteOverlay;
    private ServiceConnection billingConnection;
    private HomeKeyWatcher buttonWatcher;
    private SurfaceHolder previewHolder;
    private View settingsDialog;
    public View rateDialog;
    public View thankYouDialog;
    private Button moreAppsButton;
    private IInAppBillingService billingService;
    public AdView adViewB = null;
    public AdView adViewA = null;
    public AdView adViewC = null;
    public AdView adViewD = null;
    public AdView adViewE = null;
    /**
     * One timer per activity object; it is cancelled in onDestroy and cannot be scheduled again
     * after that.
     */
    Timer adTimer = new Timer();
    BillingManager billingManager;
    RewardedVideoAd rewardedAd;
    /**
     * Runs on the Timer's background thread, so it only posts message 1; the banner loading
     * happens in adHandler.
     */
    TimerTask adTimerTask = new TimerTask() {
        @Override
        public void run() {

            Message adMes = new Message();
            adMes.what = 1;
            adHandler.sendMessage(adMes);


        }
    };
    /**
     * Created without an explicit Looper while the activity is being constructed, so it is bound
     * to the main thread and handleMessage may touch views. Message 1 loads banner B, the head of
     * the fallback chain, unless ads were removed.
     */
    Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!PrefsManager.getInstance(getApplicationContext()).isAdsRemoved()) {
                    adViewB.loadAd(new AdRequest.Builder().build());
                }
            }
            super.handleMessage(msg);
        }
    };
    public int wheelValue = 0;

    /**
     * Attaches the wheel listener only when the wheel exists and the reward flag is already
     * stored, so a wheel without that flag gets no listener. It is called from unlockWheel and
     * onPurchaseCompleted, and each call installs a new listener.
     */
    private void setupBrightnessWheel() {
        if (brightnessWheel != null && PrefsManager.getInstance(getApplicationContext()).isRewardVideoUnlocked()) {
            brightnessWheel.setOnWheelVolumeChangeListener(new WheelListener() {
                @Override
                public void onWheelChangeCompleted() {
                    Log.v("onWheelchangeCompleted", "" + wheelValue);
                }

                @Override
                public void onWheelChanged(float newValue) {

                    // Writes the store only when the value actually changed. Reaching exactly 1.0
                    // also resets the application's blinkCount and blinkMode to 0.
                    if (LightSettings.getInstance(MainActivity.this).getWidthPercent() != brightnessWheel.getWidthPercent()) {
                        LightSettings.getInstance(MainActivity.this).setWidthPercent(brightnessWheel.getWidthPercent());
                        if (isAtMaximum()) {
                            FlashLightApplication.instance.blinkCount = 0;
                            FlashLightApplication.instance.blinkMode = 0;
                        }
                    }
                    // Runs on every wheel change so the level pager and buttons follow the wheel
                    // at once.
                    refreshControls();
                }

            });
        }

    }

    /**
     * Called from onResume rather than onCreate, so brightnessWheel, mainSwitch and the toggles
     * stay null until the first resume of a session; refreshControls tolerates that. The wheel
     * gets a maximum of 300 and starts at the stored width percent.
     */
    private void initViews() {
        whiteOverlay = (FrameLayout) findViewById(R.id.main_fl_white);
        brightnessWheel = (HorizontalWheel) findViewById(R.id.main_hw_wheel);
        brightnessWheel.setMax(300);
        brightnessWheel.setWidthPercent(LightSettings.getInstance(this).getWidthPercent());
        if (PrefsManager.getInstance(getApplicationContext()).isRewardVideoUnlocked()) {
            unlockWheel();
        } else {
            // A locked wheel stays disabled until unlockWheel enables it after a reward or
            // purchase.
            brightnessWheel.setEnabled(false);
        }
        mainSwitch = (SwitchButton) findViewById(R.id.main_switch_button);
        // Shown on at first; refreshControls then sets it to the stored switch state.
        mainSwitch.setSwitchState(true);
        mainSwitch.setOnSwitchListener(new SwitchButton.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                // A true result means a runtime permission request was just issued. The light is
                // left unchanged here, and request code 2 finishes the toggle in
                // onRequestPermissionsResult.
                if (!requestCameraPermission(2)) {
                    setLightOn(isOn);
                }
            }
        });

        soundToggle = (ToggleButton) findViewById(R.id.main_sound_switch);
        soundToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored sound flag; refreshControls then re-checks the toggle from the
                // stored value.
                LightSettings.getInstance(MainActivity.this).setSoundOn(!LightSettings.getInstance(MainActivity.this).isSoundOn());
                refreshControls();
            }
        });
        // No listener is attached here; refreshControls sets its checked state to mirror the
        // stored switch.
        lightToggle = (ToggleButton) findViewById(R.id.main_light_switch);
    }

    /**
     * Inverts the wheel's width percent into a 0–10 page. Examples: width 1.0 gives value 0 and
     * page 0; width 0.3 gives value 0.7, which rounds to page 7; width 0.9 gives value 0.1, which
     * the second band turns into page 1. Width 0.03 gives value 0.97, which is neither at most
     * 0.95 nor at least 1, so the last branch picks page 9 instead of rounding to 10. Pages 0 and
     * 10 therefore appear only at the exact extremes.
     */
    private void refreshControls() {
        try {
            float value = 1.0f - brightnessWheel.getWidthPercent();
            if (value == 0.0f) {
                levelPager.setCurrentItem(0);
            } else if (value == 1.0f) {
                levelPager.setCurrentItem(10);
            } else if (value > 0.0f && value <= 0.15) {
                levelPager.setCurrentItem(1);
            } else if (value <= 0.95 || value >= 1.0f) {
                levelPager.setCurrentItem(Math.round(value * 10.0f));
            } else {
                levelPager.setCurrentItem(9);
            }
            // Every Throwable below is caught and printed, so a call made before initViews has run
            // only logs, for example from onWindowFocusChanged.
            mainSwitch.setSwitchState(LightSettings.getInstance(MainActivity.this).isSwitchOn());
            // The more-apps button shows the selected state while the light is off, the inverse of
            // the switch.
            moreAppsButton.setSelected(!LightSettings.getInstance(MainActivity.this).isSwitchOn());
            lightToggle.setChecked(LightSettings.getInstance(MainActivity.this).isSwitchOn());
            soundToggle.setChecked(LightSettings.getInstance(MainActivity.this).isSoundOn());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized on the activity together with stopTorch, so a start and a stop never
     * interleave. With a flash on API 23 and up, the camera preview is attached to the layout's
     * SurfaceView before the torch is turned on; any failure there is printed and the torch is
     * still requested. Without a flash, a full-screen white overlay is used instead.
     */
    private synchronized void startTorch() {

        Thread.yield();

        if (FlashLightApplication.instance.hasFlash) {

            Camera camera = FlashLightApplication.instance.camera;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // The holder is looked up once and cached in the field. Its callbacks are
                    // empty, so surface creation and destruction do not act on the camera here.
                    if (previewHolder == null) {
                        previewHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
                        previewHolder.addCallback(new SurfaceHolder.Callback() {
                            public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
                            }

                            public void surfaceCreated(SurfaceHolder surfaceholder) {
                            }

                            public void surfaceDestroyed(SurfaceHolder surfaceholder) {

                            }
                        });
                    }

                    camera.setPreviewDisplay(previewHolder);
                    camera.startPreview();

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            FlashLightApplication.instance.turnOnTorch();
        } else {
            // runOnUiThread runs the change at once when already on the main thread and posts it
            // otherwise, so this works from any caller thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (whiteOverlay != null) {
                        whiteOverlay.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

    }

    /**
     * Mirrors startTorch: it asks the application to turn the torch off, or hides the white
     * overlay on the main thread when there is no flash.
     */
    private synchronized void stopTorch() {
        if (FlashLightApplication.instance.hasFlash) {

            FlashLightApplication.instance.turnOffTorch();

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (whiteOverlay != null) {
                        whiteOverlay.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Returns true only when a runtime request was actually issued, that is on API 23 and up with
     * CAMERA not yet granted. False means the caller may go ahead, including on older APIs where
     * permissions are granted at install. The requestCode tells onRequestPermissionsResult which
     * flow to finish: 1 from onResume, 2 from the main switch.
     */
    private boolean requestCameraPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(getApplicationContext(), "Please give us Camera permission", Toast.LENGTH_LONG).show();

                }

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        requestCode);
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the on or off sound first when sound is enabled, then switches the torch, stores the
     * new switch state and refreshes the controls. Only the on path sets the application's flashOn
     * flag.
     */
    private void setLightOn(boolean isOn) {
        if (isOn) {

            if (LightSettings.getInstance(MainActivity.this).isSoundOn()) {

                FlashLightApplication.instance.soundOn.start();

            }
            FlashLightApplication.instance.flashOn = true;
            startTorch();
        } else {

            if (LightSettings.getInstance(MainActivity.this).isSoundOn()) {
                FlashLightApplication.instance.soundOff.start();
            }

            stopTorch();
        }
        LightSettings.getInstance(MainActivity.this).setSwitchOn(isOn);
        refreshControls();
    }


    /**
     * Skipped when ads are removed. The builder also registers one test device for the request.
     */
    private void loadRewardAd() {
        if (!PrefsManager.getInstance(getApplicationContext()).isAdsRemoved()) {
            rewardedAd.loadAd(getString(R.string.reward_ad_id), new AdRequest.Builder()
                    .addTestDevice("C53D6BE73B98BA793DB6EFDC287A8058")
                    .build());
        }
    }

    /**
     * Called once from onCreate. It creates the interstitial and starts its first load. When a
     * shown ad closes, the next ad is preloaded, the thank-you view is shown for 3000 ms, and then
     * the home screen is launched; this is the end of the back-button exit flow.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("Ad Loaded", "Ad Loaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("Ad Closed", "Ad Closed");
                requestInterstitialAd();

                thankYouDialog.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        thankYouDialog.setVisibility(View.GONE);
                        goToHome();
                    }
                }, 3000);
            }
        });


        requestInterstitialAd();
    }

    /**
     * Needs interstitialAd to exist, which loadInterstitialAd in onCreate ensures before onResume
     * can call this. Skipped when ads are removed.
     */
    private void requestInterstitialAd() {
        if (!PrefsManager.getInstance(getApplicationContext()).isAdsRemoved()) {
            interstitialAd.loadAd(new AdRequest.Builder()
                    .build());
        }
    }

    /**
     * Shows the interstitial only when it is loaded and ads are not removed; its close handler
     * then goes home. Otherwise it goes home directly.
     */
    private void onExitRequested() {

        if (interstitialAd != null && interstitialAd.isLoaded() && !PrefsManager.getInstance(getApplicationContext()).isAdsRemoved()) {
            interstitialAd.show();
        } else {
            goToHome();
        }
    }

    /**
     * Launches the home screen instead of finishing the activity, so the activity stays alive in
     * the background and onStop does the cleanup.
     */
    private void goToHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    /**
     * Fetches the rewarded-video object and installs its listener. The listener shows a loaded
     * video and reports a failure only when rewardRequested is set; either way it hides the
     * progress bar.
     */
    private void setupRewardedVideo() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.v("reward video", "onRewardedVideoAdLoaded");
                if (rewardRequested) {
                    rewardedAd.show();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.v("reward video", "onRewardedVideoAdFailedToLoad" + i);

                if (rewardRequested) {
                    Toast.makeText(getApplicationContext(), "Failed to load Ad, Please try again later", Toast.LENGTH_LONG).show();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.v("reward video", "onRewarded" + rewardItem.b());
                // Granting the reward stores the unlock flag permanently and unlocks the wheel at
                // once.
                unlockWheel();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.v("reward video", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.v("reward video", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.v("reward video", "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.v("reward video", "onRewardedVideoAdLeftApplication");
            }
        });
    }

    /**
     * All four settings buttons go to this activity's onClick; each of those actions closes the
     * dialog afterwards.
     */
    private void setupSettingsDialog() {
        settingsDialog = findViewById(R.id.settings_dialog);
        settingsDialog.findViewById(R.id.share_button).setOnClickListener(this);
        settingsDialog.findViewById(R.id.feedback_button).setOnClickListener(this);
        settingsDialog.findViewById(R.id.privacy_button).setOnClickListener(this);
        settingsDialog.findViewById(R.id.tc_button).setOnClickListener(this);
    }
    /**
     * Only looked up here; the interstitial close handler shows it for three seconds.
     */
    private void setupThankYouDialog() {
        thankYouDialog = findViewById(R.id.thankyou_dialog);

    }

    /**
     * The rate dialog's buttons go to onClick. onBackPressed shows it at most once, until
     * dont_show_again is set.
     */
    private void setupRateDialog() {
        rateDialog = findViewById(R.id.rate_dialog);
        rateDialog.findViewById(R.id.rate_button).setOnClickListener(this);
        rateDialog.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    /**
     * Binds the Play Store billing service by its action and package. billingService stays null
     * until onServiceConnected, which then checks the existing purchases right away.
     */
    private void bindBillingService() {
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                queryPurchases();
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Uses billing API version 3 for "inapp" items with no continuation token. A RESPONSE_CODE of
     * 0 means success. The SKU list and the purchase-data list run in parallel, indexed by i. The
     * first SKU equal to the no-ads SKU completes the purchase and returns. Each non-matching SKU
     * seen before it, and an empty list, store adsRemoved as false. Example: SKUs [x, no-ads]
     * first write false, then call onPurchaseCompleted. Any other response code leaves the stored
     * flag unchanged.
     */
    private void queryPurchases() {
        try {
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");


                if (purchaseDataList.size() > 0) {
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        if (ownedSkus.get(i).equals(AdConfig.noAdsSku)) {
                            Log.v("has ads", "true");
                            onPurchaseCompleted();

                            return;
                        } else {
                            Log.v("has ads", "false");
                            PrefsManager.getInstance(getApplicationContext()).setAdsRemoved(false);
                        }
                    }

                } else
                    PrefsManager.getInstance(getApplicationContext()).setAdsRemoved(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The banner listeners are set up before scheduling so the first tick finds them in place. The
     * first tick comes after 0 ms and then every 40,000 ms.
     */
    private void startAdRotation() {
        setupAdBanners();
        adTimer.scheduleAtFixedRate(adTimerTask, 0, 40 * 1000);
    }

    /**
     * INVISIBLE rather than GONE keeps each banner's layout space, so the screen does not shift
     * when banners swap. It needs setupAdBanners to have run first.
     */
    private void hideAdBanners()
    {
        adViewB.setVisibility(View.INVISIBLE);
        adViewA.setVisibility(View.INVISIBLE);
        adViewC.setVisibility(View.INVISIBLE);
        adViewD.setVisibility(View.INVISIBLE);
        adViewE.setVisibility(View.INVISIBLE);
    }
    /**
     * Chains the banners B, A, C, D, E. A banner that loads hides all five and then shows only
     * itself. A banner that fails hides itself and starts loading the next one; when E fails, the
     * chain ends until the next timer tick reloads B. Example: B fails, A fails, C loads, so C is
     * the only visible banner. The ads-removed check is made only before the timer loads B.
     */
    private void setupAdBanners() {
        adViewB = (AdView) findViewById(R.id.adViewInterB);
        adViewA = (AdView) findViewById(R.id.adViewInterA);
        adViewC = (AdView) findViewById(R.id.adViewInterC);
        adViewD = (AdView) findViewById(R.id.adViewInterD);
        adViewE = (AdView) findViewById(R.id.adViewInterE);

        adViewB.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdBanners();
                adViewB.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewB.setVisibility(View.INVISIBLE);
                adViewA.loadAd(new AdRequest.Builder()
                        .addTestDevice("C53D6BE73B98BA793DB6EFDC287A8058")
                        .build());
            }

        });

        adViewA.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdBanners();
                adViewA.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewA.setVisibility(View.INVISIBLE);
                adViewC.loadAd(new AdRequest.Builder()
                        .addTestDevice("C53D6BE73B98BA793DB6EFDC287A8058")
                        .build());
            }

        });

        adViewC.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdBanners();
                adViewC.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewC.setVisibility(View.INVISIBLE);
                adViewD.loadAd(new AdRequest.Builder()
                        .addTestDevice("C53D6BE73B98BA793DB6EFDC287A8058")
                        .build());
            }

        });

        adViewD.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdBanners();
                adViewD.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewD.setVisibility(View.INVISIBLE);
                adViewE.loadAd(new AdRequest.Builder()
                        .addTestDevice("C53D6BE73B98BA793DB6EFDC287A8058")
                        .build());
            }

        });

        adViewE.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdBanners();
                adViewE.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewE.setVisibility(View.INVISIBLE);
            }

        });

    }

    /**
     * The flag is stored before setupBrightnessWheel runs because that method checks it. Then the
     * wheel is enabled, its listener attached and the lock overlay hidden.
     */
    private void unlockWheel() {
        PrefsManager.getInstance(getApplicationContext()).setRewardVideo(true);
        if (brightnessWheel != null) {
            brightnessWheel.setEnabled(true);
        }
        setupBrightnessWheel();
        findViewById(R.id.lock_layout).setVisibility(View.GONE);
    }

    /**
     * Stores adsRemoved, hides the no-ads button and all banners, and stores the reward flag so
     * the wheel listener attaches. It neither enables the wheel nor hides the lock overlay;
     * onActivityResult adds unlockWheel for that, and a later onCreate and initViews act on the
     * stored flag. hideAdBanners needs setupAdBanners to have run in onCreate.
     */
    public void onPurchaseCompleted() {
        PrefsManager.getInstance(getApplicationContext()).setAdsRemoved(true);
        findViewById(R.id.no_ads).setVisibility(View.GONE);
        hideAdBanners();

        PrefsManager.getInstance(getApplicationContext()).setRewardVideo(true);
        setupBrightnessWheel();

    }

    /**
     * Asks billing API version 3 for a buy intent for the no-ads SKU as an "inapp" item, with a
     * fixed developer payload string. It launches the returned PendingIntent with request code
     * 1001, which onActivityResult matches. A missing intent does nothing; remote and send
     * failures are printed.
     */
    public void buyRemoveAds() {
        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    AdConfig.noAdsSku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            if (pendingIntent != null) {
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Exact float comparison, so only a stored width of exactly 0 counts.
     */
    public boolean isAtMinimum() {
        return LightSettings.getInstance(this).getWidthPercent() == 0.0f;
    }

    /**
     * Exact comparison with 1.0; the wheel listener uses it to reset the blink counters.
     */
    public boolean isAtMaximum() {
        return LightSettings.getInstance(this).getWidthPercent() == 1.0f;
    }

    /**
     * True for any width strictly between the exact extremes.
     */
    public boolean isBetweenExtremes() {
        return !isAtMinimum() && !isAtMaximum();
    }

    public void enableTorch() {
        startTorch();
    }

    /**
     * Drives the torch from the application's flashOn flag instead of the stored switch state.
     */
    public void syncTorchState() {
        if (FlashLightApplication.instance.flashOn) {
            startTorch();
        } else {
            stopTorch();
        }
    }

    /**
     * Same as syncTorchState, except that with no flash it also asks the application to open the
     * camera before hiding the overlay.
     */
    public void restoreTorch() {
        if (FlashLightApplication.instance.flashOn) {

            startTorch();

        } else {

            if (!FlashLightApplication.instance.hasFlash) {
                FlashLightApplication.instance.openCamera();
            }
            stopTorch();
        }
    }

    public void releaseTorch() {
        stopTorch();
    }

    /**
     * Handles only the purchase flow's request code 1001 with non-null data. All extras are
     * logged. On RESULT_OK, INAPP_PURCHASE_DATA is parsed as JSON, and a productId matching the
     * no-ads SKU, ignoring case, removes ads and fully unlocks the wheel. A JSON parse failure is
     * printed and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001 && data != null) {
            Log.v("data", data.getDataString() + data.toString());

            //You can get extra's here
            Bundle extras = data.getExtras();
            printBundle(extras);

            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            Log.v("responseCode", data.getDataString() + data.toString());

            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    if (sku.equalsIgnoreCase(AdConfig.noAdsSku)) {

                        onPurchaseCompleted();
                        unlockWheel();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Logs each extra as key, value and value class under a 1-based tag counter; a null bundle
     * logs nothing.
     */
    private void printBundle(Bundle extras) {

        if (extras != null) {
            int i = 0;
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                i++;
                Log.d("onActivityResult" + i,
                        String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        }

    }

    /**
     * Back first closes whatever is on top, in this order: the rate dialog, the settings dialog,
     * the progress bar. Otherwise the first back press, unless dont_show_again is set, stores
     * first_back as false and shows the rate dialog; any later press starts the exit flow. Example
     * on a fresh install: press 1 shows the rate dialog, press 2 closes it, press 3 exits.
     */
    @Override
    public void onBackPressed() {

        if (rateDialog.getVisibility() == View.VISIBLE) {
            rateDialog.setVisibility(View.INVISIBLE);
        } else if (settingsDialog.getVisibility() == View.VISIBLE) {
            settingsDialog.setVisibility(View.INVISIBLE);
        }
        else if (findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE) {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
        } else {
            SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
            // first_back defaults to true, so a missing preference counts as the first press.
            if (prefs.getBoolean("first_back", true) && (!prefs.getBoolean("dont_show_again", false))) {
                //1st time pressing back button, show the rate the app dialog
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("first_back", false);
                edit.commit();
                findViewById(R.id.rate_dialog).setVisibility(View.VISIBLE);
            } else {
                onExitRequested();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_button: {

                // An already loaded video is shown at once. Otherwise rewardRequested and the
                // progress bar mark the wait, and the listener shows the video when the load
                // finishes. When no rewarded object exists yet, it is set up before loading.
                if (rewardedAd != null) {
                    if (rewardedAd.isLoaded()) {
                        rewardedAd.show();
                    } else {
                        rewardRequested = true;
                        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        loadRewardAd();
                    }
                } else {
                    rewardRequested = true;
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    setupRewardedVideo();
                    loadRewardAd();
                }

                break;
            }
            // Tries the store app's market scheme first and falls back to the web store page when
            // no activity handles it.
            case R.id.main_more_app_button: {
                try {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://developer?id=Sample+Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                }
                break;
            }
            case R.id.cancel_button:

                // Cancel stores dont_show_again, so back never offers the rate dialog again.
                final SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putBoolean("dont_show_again", true);
                    edit.commit();

                }
                rateDialog.setVisibility(View.GONE);
                break;
            case R.id.rate_button:
                // Rating also stores dont_show_again before opening this app's store page, so the
                // prompt does not come back.
                final SharedPreferences prefs2 = getSharedPreferences("apprater", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit2 = prefs2.edit();
                if (edit2 != null) {
                    edit2.putBoolean("dont_show_again", true);
                    edit2.commit();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

                }
                rateDialog.setVisibility(View.GONE);

                break;
            case R.id.share_button:
                // Shares this app's store link as plain text through a chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "Flashlight Share"));

                settingsDialog.setVisibility(View.GONE);
                break;
            case R.id.feedback_button:

                // Opens an email chooser with a fixed recipient and subject; NEW_TASK puts the
                // target in its own task.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("vnd.android.cursor.item/email");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@flashlight.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Flashlight - Feedback");
                startActivity(Intent.createChooser(intent, ""));

                settingsDialog.setVisibility(View.GONE);
                break;
            // Opens the privacy policy in a browser and closes the settings dialog.
            case R.id.privacy_button:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://flashlight.example/privacypolicy"));
                startActivity(i);
                settingsDialog.setVisibility(View.GONE);
                break;

            case R.id.tc_button:
                // Opens the terms page in a browser and closes the settings dialog.
                Intent t = new Intent();
                t.setAction(Intent.ACTION_VIEW);
                t.setData(Uri.parse("http://flashlight.example/terms-and-conditions"));
                startActivity(t);
                settingsDialog.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * The order matters in places. The dialogs must exist before onBackPressed reads them, and the
     * banners must be set up before billing, because queryPurchases may call hideAdBanners once
     * the service connects after onCreate returns. Views that depend on the session are created
     * later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        setupRewardedVideo();
        loadRewardAd();
        loadInterstitialAd();

        if (PrefsManager.getInstance(getApplicationContext()).isRewardVideoUnlocked()) {
            findViewById(R.id.lock_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lock_layout).setVisibility(View.VISIBLE);
            // The lock button gets its listener only while the wheel is still locked.
            findViewById(R.id.lock_button).setOnClickListener(this);
        }

        levelPager = (ViewPager) findViewById(R.id.main_level_viewpager);
        levelPager.setAdapter(new LevelPagerAdapter(this));
        findViewById(R.id.setting).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.settings_dialog).setVisibility(View.VISIBLE);
            }
        });

        // With sound on, selecting page 0 or 10 plays the end sound and any other page plays the
        // level sound.
        levelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                if (firstPageSwipe) {
                    firstPageSwipe = false;
                } else if (LightSettings.getInstance(MainActivity.this).isSoundOn()) {
                    if (position == 0 || position == 10) {
                        FlashLightApplication.instance.switchEndSound.start();
                    } else {
                        FlashLightApplication.instance.switchLevelSound.start();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // A home or recent-apps press while the light is on turns it off: the stored switch
        // becomes off, the off sound plays when enabled, and the torch stops. The watcher is
        // registered in onResume and unregistered in onStop.
        buttonWatcher = new HomeKeyWatcher(this);
        buttonWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {

                if (LightSettings.getInstance(MainActivity.this).isSwitchOn()) {

                    // Inside this branch the switch is on, so negating it always stores false.
                    LightSettings.getInstance(MainActivity.this).setSwitchOn(!LightSettings.getInstance(MainActivity.this).isSwitchOn());

                    if (LightSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.instance.soundOff.start();
                    }

                    stopTorch();

                    refreshControls();

                }

            }

            @Override
            public void onRecentAppsPressed() {

                if (LightSettings.getInstance(MainActivity.this).isSwitchOn()) {

                    LightSettings.getInstance(MainActivity.this).setSwitchOn(!LightSettings.getInstance(MainActivity.this).isSwitchOn());

                    if (LightSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.instance.soundOff.start();
                    }

                    stopTorch();

                    refreshControls();

                }

            }
        });
        moreAppsButton = (Button) findViewById(R.id.main_more_app_button);
        moreAppsButton.setOnClickListener(this);

        // The no-ads button is shown and wired to the purchase flow only while ads are not
        // removed.
        if(!PrefsManager.getInstance(getApplicationContext()).isAdsRemoved())
        {
            findViewById(R.id.no_ads).setVisibility(View.VISIBLE);
            findViewById(R.id.no_ads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyRemoveAds();
                }
            });
        }
        else
        {
            findViewById(R.id.no_ads).setVisibility(View.GONE);
        }
        setupRateDialog();
        setupThankYouDialog();
        setupSettingsDialog();
        startAdRotation();
        billingManager = new BillingManager(this);
        billingManager.start();
        bindBillingService();


    }

    /**
     * Unbinds billing, shuts down the BillingManager and cancels the banner timer so no more ticks
     * reach the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(billingConnection);
        billingManager.destroy();
        adTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Code 1 comes from onResume with the stored switch on. A grant opens the camera, plays the on
     * sound when enabled, sets flashOn and starts the torch; a denial stores the switch as off.
     * Code 2 comes from the main switch: a grant opens the camera and flips the stored state
     * through setLightOn, while a denial does nothing. Example: the stored state is off, the user
     * taps on and grants, so setLightOn(true) runs. An empty result array, as on cancellation,
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    FlashLightApplication.instance.openCamera();
                    if (LightSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.instance.soundOn.start();
                    }
                    FlashLightApplication.instance.flashOn = true;
                    startTorch();
                    refreshControls();

                } else {

                    LightSettings.getInstance(MainActivity.this).setSwitchOn(false);
                    refreshControls();
                }
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    FlashLightApplication.instance.openCamera();
                    setLightOn(!LightSettings.getInstance(MainActivity.this).isSwitchOn());

                }
            }
        }
    }

    /**
     * Every resume reloads the interstitial if needed, re-checks the permission when the switch is
     * stored on, and opens the camera. Only the first resume of a foreground session registers the
     * key watcher, builds the views, acquires the wake lock, keeps the screen on, starts flashing,
     * restores the torch and refreshes the controls.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!interstitialAd.isLoaded()) {

            requestInterstitialAd();
        }

        if (LightSettings.getInstance(MainActivity.this).isSwitchOn()) {
            requestCameraPermission(1);
        }

        FlashLightApplication.instance.openCamera();

        if (!resumed) {
            resumed = true;
            buttonWatcher.register();
            initViews();
            // Acquired once per session under the resumed flag and released in onStop when the app
            // leaves the foreground, which keeps acquire and release paired.
            FlashLightApplication.instance.wakeLock.acquire();
            whiteOverlay.setKeepScreenOn(true);
            FlashLightApplication.instance.startFlashing();
            if (LightSettings.getInstance(MainActivity.this).isSwitchOn()) {
                startTorch();
            }
            refreshControls();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Logs the current call stack, then tears down only when the app is no longer in the
     * foreground. Flashing and the torch stop before the camera is released. A Throwable from the
     * wake-lock release is printed so the remaining steps still run. While the app stays in the
     * foreground, the light keeps running.
     */
    @Override
    protected void onStop() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int x = 0;
        for (StackTraceElement element : elements) {
            x++;
            Log.v("Stacktrace" + x, element.getClassName() + "-->" + element.getMethodName() + element.toString());
        }

        super.onStop();

        Log.v("onStop", "onstop" + AppForegroundChecker.isAppInForeground(this));

        if (!AppForegroundChecker.isAppInForeground(this)) {
            buttonWatcher.unregister();
            resumed = false;
            FlashLightApplication.instance.stopFlashing();
            stopTorch();
            FlashLightApplication.instance.releaseCamera();
            try {
                FlashLightApplication.instance.wakeLock.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (whiteOverlay != null) {
                whiteOverlay.setKeepScreenOn(false);
            }
        }
    }

    /**
     * Re-syncs the controls with the stored state whenever focus changes, for example after a
     * permission prompt or the rate dialog.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v("has focus", "boolean" + hasFocus);
        refreshControls();
    }

    /**
     * Provides the 11 level pages 0–10 that refreshControls selects. Each page inflates
     * item_level_page with ic_level_N, adds itself to the container and is returned as its own
     * key, which is why isViewFromObject compares identity and destroyItem removes the object as a
     * view.
     */
    private class LevelPagerAdapter extends PagerAdapter {
        Context context;

        public LevelPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent; instantiateItem then adds it to the container itself.
            View layout = inflater.inflate(R.layout.item_level_page, null, false);
            ImageView img = (ImageView) layout.findViewById(R.id.level_image_view);

            if (position == 0) {
                img.setImageResource(R.mipmap.ic_level_0);
            }

            if (position == 1) {
                img.setImageResource(R.mipmap.ic_level_1);
            }

            if (position == 2) {
                img.setImageResource(R.mipmap.ic_level_2);
            }

            if (position == 3) {
                img.setImageResource(R.mipmap.ic_level_3);
            }

            if (position == 4) {
                img.setImageResource(R.mipmap.ic_level_4);
            }

            if (position == 5) {
                img.setImageResource(R.mipmap.ic_level_5);
            }

            if (position == 6) {
                img.setImageResource(R.mipmap.ic_level_6);
            }

            if (position == 7) {
                img.setImageResource(R.mipmap.ic_level_7);
            }

            if (position == 8) {
                img.setImageResource(R.mipmap.ic_level_8);
            }

            if (position == 9) {
                img.setImageResource(R.mipmap.ic_level_9);
            }

            if (position == 10) {
                img.setImageResource(R.mipmap.ic_level_10);
            }

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public int getCount() {
            return 11;
        }

    }

}
