/*
 * Checks what the back key does in order, from closing dialogs to the rate prompt to leaving
 * through the home screen. It also checks the rate, cancel, settings and more-apps buttons. Each
 * check reads the visibility of views or the next activity the main screen started, with the main
 * looper idled where delayed work must run. moreApps registers which apps can open a link, so it
 * covers both cases of the store app being there or not.
 */
package com.fendato.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.freeapps.ledflashlight.R;

import org.junit.Test;

import java.time.Duration;

public class ExitTest extends AppTest {

    @Test
    public void backClosesDialogsThenAsksForARatingThenShowsTheAdAndThanksAndGoesHome() throws Exception {
        MainActivity main = launch();
        View settings = main.findViewById(R.id.settings_dialog);
        View progress = main.findViewById(R.id.progress_bar);
        View rate = main.findViewById(R.id.rate_dialog);
        View thanks = main.findViewById(R.id.thankyou_dialog);
        main.findViewById(R.id.setting).performClick();
        // Shown by hand so the test sees where the progress bar falls in the back order.
        progress.setVisibility(View.VISIBLE);
        main.onBackPressed();
        // First back closes only the settings dialog; the progress bar stays up for the next
        // press.
        assertNotEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, progress.getVisibility());
        main.onBackPressed();
        // With nothing open, back asks for a rating before leaving.
        assertEquals(View.VISIBLE, rate.getVisibility());
        main.onBackPressed();
        assertNotEquals(View.VISIBLE, rate.getVisibility());
        // Closing the rating prompt stays in the app.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With an ad ready, back shows the thank-you dialog, not the home screen at once.
        assertEquals(View.VISIBLE, thanks.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The home screen starts only when the thank-you dialog closes after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, thanks.getVisibility());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void rateOpensTheStorePageAndWithoutAnAdBackGoesHomeAtOnce() throws Exception {
        // Offline, no ad loads, so back goes home without the thank-you step.
        setOnline(false);
        MainActivity main = launch();
        main.onBackPressed();
        main.findViewById(R.id.rate_button).performClick();
        // The rate button opens the app's store page and closes the prompt.
        assertEquals("https://play.google.com/store/apps/details?id=com.freeapps.ledflashlight",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, main.findViewById(R.id.rate_dialog).getVisibility());
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void cancelClosesTheRateDialog() throws Exception {
        MainActivity main = launch();
        main.onBackPressed();
        main.findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rate_dialog).getVisibility());
        // Cancel saves the do-not-show flag in the rating preferences as well as closing the
        // dialog.
        assertTrue(main.getSharedPreferences("apprater", 0).getBoolean("dont_show_again", false));
    }

    @Test
    public void settingsShareFeedbackAndOpenThePoliciesEachClosingTheDialog() throws Exception {
        MainActivity main = launch();
        // Share wraps a send intent in a chooser, with the store link as its text.
        Intent share = settings(main, R.id.share_button);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.freeapps.ledflashlight",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Intent feedback = settings(main, R.id.feedback_button);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        // Feedback also goes through a chooser, as an email item.
        assertEquals("vnd.android.cursor.item/email", feedback.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertEquals("http://flashlight.example/privacypolicy", settings(main, R.id.privacy_button).getDataString());
        assertEquals("http://flashlight.example/terms-and-conditions", settings(main, R.id.tc_button).getDataString());
    }

    @Test
    public void moreAppsOpensTheStoreAppOrTheWebWithoutOne() throws Exception {
        MainActivity main = launch();
        // With this on, starting an activity that nothing resolves throws, so the app has to check
        // which link can be opened.
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/developer?id=Sample+Studio";
        String store = "market://developer?id=Sample+Studio";
        // Only a browser handles the web link, so the button falls back to it.
        handle(web, "com.android.browser");
        main.findViewById(R.id.main_more_app_button).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
        // Once the store app handles its own link, the button prefers that link over the web one.
        handle(store, "com.android.vending");
        main.findViewById(R.id.main_more_app_button).performClick();
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Opens the settings dialog, presses a button in it, checks that the dialog closed and returns
     * the activity the button started.
     */
    Intent settings(MainActivity main, int button) {
        main.findViewById(R.id.setting).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_dialog).getVisibility());
        main.findViewById(button).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.settings_dialog).getVisibility());
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Registers an app of that package as the handler of a view intent for the link.
     */
    void handle(String uri, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
