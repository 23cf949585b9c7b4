/*
 * Robolectric tests of what happens when the user leaves the main activity, built on the shared
 * AppTest base. They cover the rate prompt and the preference counters that decide whether it
 * shows again, banner and interstitial ads when no ad is filled, and the analytics events the app
 * logs. Each test starts the activity and drives it through back presses, dialog buttons and
 * screen changes. It then checks the stored preferences, whether the activity is finishing, and
 * the captured log. The helpers cover the steps those checks need, in order: pressing back and
 * fetching the dialog, answering it, and reading the logged events.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.mobile.qrcodereader.R;
import com.prilano.barcodeapp.ui.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.history.HistoryManager;
import app.settings.AnalyticsHelper;
import common.PreferenceUtil;

public class RatingAdsAnalyticsTest extends AppTest {
    /**
     * The rate counters are read from PreferenceUtil's preferences for the application, where the
     * asserts below expect the app's writes.
     */
    private SharedPreferences prefs() {
        return PreferenceUtil.getPreferences(RuntimeEnvironment.getApplication());
    }

    private AlertDialog leave() {
        // Resetting first makes getLatestDialog return null when this back press opens no dialog,
        // instead of a dialog left over from an earlier step.
        ShadowDialog.reset();
        activity.onBackPressed();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(AlertDialog prompt, float stars) {
        findRatingBar(prompt.getWindow().getDecorView()).setRating(stars);
        // A rating above zero is confirmed with the positive button and a rating of zero with the
        // negative one, which the app records as not now.
        prompt.getButton(stars > 0 ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /**
     * Walks the dialog's view tree depth first and returns the first RatingBar it meets, or null
     * when there is none.
     */
    private static RatingBar findRatingBar(View view) {
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RatingBar found = findRatingBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Analytics events reach the Robolectric log under this tag, and each message is compared
        // as its whole text, event name and Bundle together.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void ratePromptFollowsItsRules() {
        start();
        AlertDialog prompt = leave();
        assertNotNull(prompt);
        assertFalse(activity.isFinishing());
        answer(prompt, 0);
        assertTrue(activity.isFinishing()); // no interstitial to show: the app closes as asked
        assertEquals(1, prefs().getInt("has_postponed_rated", 0));
        // The stored show time is in seconds, so this allows at most five seconds between the
        // answer and the check.
        assertTrue(System.currentTimeMillis() / 1000 - prefs().getLong("last_rate_show_time", 0) < 5);
        assertTrue(events().contains("rate Bundle[{action=not_now}]"));

        assertNull(leave()); // the interval has not passed
        assertTrue(activity.isFinishing());

        // A show time of 1000 seconds lies far in the past, so the interval no longer blocks;
        // three postponements alone must keep the prompt away.
        prefs().edit().putLong("last_rate_show_time", 1000).putInt("has_postponed_rated", 3).apply();
        start();
        assertNull(leave()); // postponed too often

        // With one postponement and the old show time, the prompt must come back.
        prefs().edit().putInt("has_postponed_rated", 1).apply();
        start();
        prompt = leave();
        answer(prompt, 5);
        assertEquals(1, prefs().getInt("show_rate_counter", 0));
        assertTrue(activity.isFinishing());

        prefs().edit().putLong("last_rate_show_time", 1000).apply();
        start();
        assertNull(leave()); // rated: never again
    }

    @Test
    public void backOnThePromptAnswersNotNow() {
        start();
        // Backing out of the prompt counts as a not now answer: one postponement is stored and the
        // next leave shows nothing.
        leave().onBackPressed();
        idle();
        assertEquals(1, prefs().getInt("has_postponed_rated", 0));
        assertNull(leave());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowRatingIsStoredAndCloses() {
        start();
        answer(leave(), 2);
        assertEquals(1, prefs().getInt("show_rate_counter", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsStartAndFollowTheActivityWithoutFill() {
        start();
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        AdView banner = (AdView) ads.getChildAt(0);
        assertNotNull(banner.getAdSize()); // the banner was asked for
        // With no ad fill, the interstitial is set up but never loaded, so the app may not show
        // it.
        assertTrue(activity.scanFlow.interstitial.initialized);
        assertFalse(activity.scanFlow.interstitial.isLoaded());
        assertFalse(activity.scanFlow.canShowInterstitial(activity));

        activity.showFragment(app.settings.MainResultFragment.newInstance(new barcode.ScanResult("ad", null, BarcodeFormat.QR_CODE),
                null, false, false, 1, -1), "MainResultFragment", false, false);
        idle();
        assertEquals(View.GONE, current().getView().findViewById(R.id.native_ad).getVisibility());
        // Running the lifecycle through to destroy checks that the ad flow is told the activity
        // ended.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(activity.scanFlow.destroyed);
    }

    @Test
    public void screensAndActionsAreLogged() throws Exception {
        start();
        drawer(3);
        assertTrue(events().contains("navigation Bundle[{type=history}]"));
        activity.showFragment(app.settings.MainResultFragment.newInstance(new barcode.ScanResult("logged", null, BarcodeFormat.QR_CODE),
                null, false, false, 1, -1), "MainResultFragment", false, false);
        idle();
        assertTrue(events().contains("SCAN Bundle[{format=QR_CODE, type=TEXT}]"));
        HistoryManager.renameItem(activity, 1, "x");
        assertTrue(events().contains("history_rename Bundle[{}]"));
    }

    @Test
    public void dayThreeEventFiresOnce() throws Exception {
        // Reflection clears the singleton's initialized flag so that each start runs the analytics
        // set-up again, as a fresh launch would.
        java.lang.reflect.Field initialized = AnalyticsHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        SharedPreferences analytics = RuntimeEnvironment.getApplication().getSharedPreferences("com.mobile.qrcodereader.analytics", 0);
        // first_open_time is kept in seconds; subtracting 4 * 86400 = 345600 puts the first open
        // four days back.
        analytics.edit().putInt("first_open_time", (int) (System.currentTimeMillis() / 1000) - 4 * 86400).apply();
        initialized.setBoolean(AnalyticsHelper.getInstance(), false);
        start();
        initialized.setBoolean(AnalyticsHelper.getInstance(), false);
        start();
        assertEquals(1, events().stream().filter(e -> e.startsWith("app_open_d3")).count());
        // Only the first start logs the event. The stored time then becomes -1, and the second
        // start adds nothing.
        assertEquals(-1, analytics.getInt("first_open_time", 0));
    }
}
