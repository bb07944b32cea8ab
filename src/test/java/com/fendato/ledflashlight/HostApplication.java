/*
 * Prepares the device before the app's own startup: media can play, the camera has a flash and its
 * permission is granted, and the billing bind intent connects to the test's Play Store billing
 * binder. Tests reach playStore through this class to register owned purchases.
 */
package com.fendato.ledflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.vending.billing.PlayStoreBilling;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric, done before the app's own onCreate: the device plays the
 * sounds and has a camera flash, the user allows the camera, and the Play Store's billing
 * service (its stand-in) is there to bind.
 */
public class HostApplication extends FlashLightApplication {

    final PlayStoreBilling playStore = new PlayStoreBilling();

    @Override
    public void onCreate() {
        // Gives every data source empty media info so the app's sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(this).grantPermissions(Manifest.permission.CAMERA);
        // Matches the exact intent IabHelper binds, so billing setup connects to playStore.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                playStore);
        // Called last so the app's own onCreate already sees the flash, the permission and the
        // billing service.
        super.onCreate();
    }
}
