/*
 * Coordinates a scan screen's rating prompt with its banner, native and interstitial ads. setup
 * must run first. It binds the activity, finds the ad container, builds the BannerAd and starts a
 * RateManager. When the rate manager reports, the caller is told, the controller is made visible
 * and the interstitial is initialized once. Rating answers are kept in shared preferences: a rated
 * counter, a first-shown flag, a postpone count and the last postpone time. These decide both when
 * the rate dialog reappears and whether interstitials may show. Most ad calls are guarded by
 * adsEnabled and wrapped in catch-all blocks, so ad failures never reach the screen.
 */
package app.ads2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.ads.AdLoadListener;
import app.ads.BannerAd;
import app.ads.InterstitialAdManager;
import app.settings.AnalyticsHelper;

import com.prilano.barcodeapp.ui.AppSettings;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.mobile.qrcodereader.R;

import rating.ResultCallback;
import rating.RateManager;

import common.PreferenceUtil;

import dialogs.RateDialogs;

public class ScanFlowController {
    /**
     * Created in setup; requestRatePrompt, isRateReady, isRateFlowShown and initRateManager use it
     * without a null check, so they need setup to have run.
     */
    RateManager rateManager;
    BarcodeCaptureActivity activity;
    /**
     * Created once with the controller; its initialized flag lets onRateFlowReady initialize it
     * only on the first setup.
     */
    InterstitialAdManager interstitial = new InterstitialAdManager();
    BannerAd bannerAd;
    ViewGroup adContainer;
    /**
     * Controller-level visibility, changed through setVisible; while false, setAdVisible refuses
     * to show the ad container.
     */
    boolean visible;
    /**
     * Master switch read by the ad paths; when false, banner and native calls are skipped and
     * onRatingSubmitted finishes the activity itself instead of trying an interstitial.
     */
    boolean adsEnabled = true;
    /**
     * Set by onDestroy and cleared by setup; a banner ready callback arriving after destruction
     * destroys the native ad instead of showing it.
     */
    boolean destroyed = false;

    public void onAttachActivity(FragmentActivity activity) {
    }

    public void onCreate(FragmentActivity activity) {
    }

    public void onStart() {

    }

    /**
     * A show_rate_counter of 1 or more, written once the user rates, suppresses the dialog
     * entirely. The first call shows it unconditionally. Later calls show it only if the prompt is
     * enabled, the postpone count is below the configured maximum, and the interval in seconds has
     * passed since the last postpone. Example: interval 86400 and last_rate_show_time 1000 let it
     * reappear once the current epoch second exceeds 87400.
     */
    public boolean showRateDialogIfNeeded(FragmentActivity activity, int finishOnCancelResultCode) {
        boolean showRateDialog = false;
        SharedPreferences prefs = PreferenceUtil.getPreferences(activity);
        if (prefs.getInt("show_rate_counter", 0) < 1) {
            if (!prefs.getBoolean("has_rated_1", false)) {
                // Written before showing, so this unconditional branch fires only once per
                // preference store; the same flag gates canShowInterstitial.
                prefs.edit().putBoolean("has_rated_1", true).apply();
                showRateDialog = true;
            } else if (AppSettings.getInstance().isRatePromptEnabled() &&
                    prefs.getInt("has_postponed_rated", 0)
                            < AppSettings.getInstance().getMaxRatePostpones() &&
                    System.currentTimeMillis() / 1000 >
                            prefs.getLong("last_rate_show_time", 0) +
                                    AppSettings.getInstance().getRatePromptInterval()) {
                showRateDialog = true;
            }
        }

        if (showRateDialog) {
            RateDialogs.show(activity, activity.getResources().getString(R.string.app_name),
                    finishOnCancelResultCode);
        }

        return showRateDialog;
    }

    public void requestRatePrompt(Activity activity) {
        rateManager.requestPrompt(activity, false, null);
    }

    boolean adShown;

    public boolean isRateReady() {
        return rateManager.isReady();
    }

    public boolean isRateFlowShown() {
        return rateManager.isShown();
    }

    /**
     * Touches the view only when its state actually changes. Hiding is allowed at any time. A
     * request to show is ignored while the controller is not visible, and every request is a no-op
     * before setup has found the container.
     */
    public void setAdVisible(boolean adVisible) {
        if (!visible && adVisible) {
            return; // showing waits until the controller itself is visible
        }

        if (adContainer == null) {
            return;
        }

        boolean currentlyVisible = adContainer.getVisibility() == View.VISIBLE;
        if ((adVisible && !currentlyVisible) ||
                (!adVisible && currentlyVisible)) {
            // GONE rather than INVISIBLE, so a hidden container gives up its layout space instead
            // of leaving a blank gap.
            adContainer.setVisibility(adVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reloads the banner, passing true, and asks for the native ad again; initRateManager calls it
     * whenever the restarted rate flow reports a result.
     */
    public void onAdClosed(Activity activity) {
        if (bannerAd != null) {
            bannerAd.loadBanner(activity, true);
        }
        preloadNativeAd(activity);
    }

    public void onReady(Activity activity) {
        preloadNativeAd(activity);
    }

    /**
     * Inflates the unified native layout into the given container for this controller's activity;
     * any failure, such as bannerAd being null before setup, is swallowed.
     */
    public void showNativeAd(ViewGroup adContainer) {
        try {
            if (adsEnabled) {
                bannerAd.showNativeAd(adContainer, activity, R.layout.ad_unified, R.id.native_ad, R.id.native_advanced_headline,
                        R.id.native_advanced_body, R.id.native_advanced_call_to_action, R.id.native_advanced_app_icon);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Restarts the existing RateManager, so setup must have created it; the callback ignores both
     * result flags and just refreshes the ads.
     */
    public void initRateManager(Activity activity) {
        rateManager.restart(activity.getApplicationContext(), activity, new ResultCallback() {
            @Override
            public void onResult(boolean showed, boolean shown) {
                onAdClosed(activity);
            }
        });
    }

    /**
     * Rebuilds the banner and rate manager and clears destroyed, so later ready callbacks show ads
     * again. Banner revenue goes through logAdRevenue. The caller's callback is not invoked here
     * but later, from onRateFlowReady, once the rate manager reports.
     */
    public void setup(BarcodeCaptureActivity activity, boolean adChoicesLeft, ResultCallback callback, AdLoadListener bannerLoadListener) {
        this.activity = activity;
        adShown = false;
        // Null if the layout has no ad_container; setAdVisible then does nothing.
        adContainer = activity.findViewById(R.id.ad_container);

        destroyed = false;
        bannerAd = new BannerAd(adContainer, activity.getString(R.string.key_banner), activity.getString(R.string.key_native),
                activity, adChoicesLeft, (Bundle bundle) -> logAdRevenue(bundle),
                bannerLoadListener);

        rateManager = new RateManager();
        rateManager.start(activity.getApplicationContext(), activity, (showed, shown) -> {
            onRateFlowReady(callback, activity, showed, shown);
        });
    }

    /**
     * Forwards the result to the caller first, then marks the controller visible, which shows the
     * ad container if visibility changed. It then initializes the interstitial with the dismiss
     * task and the revenue logger.
     */
    private void onRateFlowReady(ResultCallback callback, BarcodeCaptureActivity activity, boolean showed, boolean shown) {
        callback.onResult(showed, shown);
        setVisible(true);

        // The initialized check keeps repeated setup calls from initializing the shared
        // interstitial manager again.
        if (interstitial != null && !interstitial.initialized) {
            interstitial.initialize(activity.getApplicationContext(), activity.getString(R.string.key_interstetial), AppSettings.getInstance().isInterstitialEnabled(),
                    new InterstitialDismissTask(this, activity), new AdRevenueLogger(this));
        }

        if (!visible) {
            setAdVisible(false);
        }
    }

    /**
     * Registers a ready listener rather than loading directly. When the banner reports ready, the
     * native ad is shown in the given container, unless onDestroy has already run; in that case it
     * is destroyed. prepareAds clears this listener.
     */
    public void loadBannerWithFallback(ViewGroup adContainer) {
        try {
            if (adsEnabled) {
                bannerAd.setReadyListener(() -> {
                    if (destroyed) {
                        try {
                            if (bannerAd.getNativeAd() != null) {
                                bannerAd.getNativeAd().destroy();
                            }
                        } catch (Throwable thDestroy) {
                            // ignore
                        }
                    } else {
                        showNativeAd(adContainer);
                    }
                });
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public void onPause() { }

    /**
     * Order matters: the banner is paused, then the ad view and native ad are destroyed, and only
     * then is destroyed set, so a late ready callback discards the ad instead of displaying it.
     */
    public void onDestroy() {
        pauseBanner();
        destroyAds();
        destroyed = true;
    }

    public void onDetach() {
    }

    public void onStop() {
    }

    /**
     * Forwards onPause to the banner; skipped when ads are disabled or before setup, and any
     * exception is swallowed.
     */
    void pauseBanner() {
        try {
            if (adsEnabled && bannerAd != null) {
                bannerAd.onPause();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * The field is updated before setAdVisible runs, because setAdVisible refuses to show while
     * visible is false; a change to true therefore shows the container.
     */
    public void setVisible(boolean visible) {
        boolean oldVisible = this.visible;
        this.visible = visible;
        if (oldVisible != visible) {
            setAdVisible(visible);
        }
    }

    public void prepareAds() {
        try {
            if (adsEnabled) {
                bannerAd.setReadyListener(null);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Returns 0 when ads are disabled, or if measuring throws (for example before setup), so
     * callers get a usable number instead of an exception.
     */
    public int getAdHeight() {
        int h = 0;
        try {
            if (adsEnabled) {
                h = bannerAd.getAdHeight(activity);
            }
        } catch (Throwable t) {
            // ignore
        }
        return h;
    }

    /**
     * Like resumeAds, forwards to the banner's ad view only when both exist; unlike most ad calls
     * here, neither checks adsEnabled.
     */
    public void pauseAds() {
        try {
            if (bannerAd != null && bannerAd.getAdView() != null) {
                bannerAd.getAdView().pause();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public void resumeAds() {
        try {
            if (bannerAd != null && bannerAd.getAdView() != null) {
                bannerAd.getAdView().resume();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Everything sits in one try, so an exception while destroying the ad view skips destroying
     * the native ad.
     */
    public void destroyAds() {
        try {
            if (bannerAd != null) {
                if (bannerAd.getAdView() != null) {
                    bannerAd.getAdView().destroy();
                }
                if (bannerAd.getNativeAd() != null) {
                    bannerAd.getNativeAd().destroy();
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Asks bannerAd to load its native ad; called after an ad closes, from onReady and from
     * InterstitialDismissTask.
     */
    void preloadNativeAd(Activity activity) {
        try {
            if (adsEnabled) {
                bannerAd.loadNativeAd();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * A rating at or above the configured minimum stars is logged, sets show_rate_counter so the
     * dialog stops appearing, disables interstitials, and finishes the activity when the result
     * code is 1. A lower rating is logged and likewise stops the dialog. Declining instead records
     * the time and bumps the postpone count that showRateDialogIfNeeded checks. Both of these
     * paths re-enable interstitials and, when no interstitial shows, finish the activity for
     * result code 1.
     */
    public void onRatingSubmitted(FragmentActivity activity, boolean rated, float rating, int finishOnCancelResultCode) {
        SharedPreferences prefs = PreferenceUtil.getPreferences(activity);
        if (rated && rating >= AppSettings.getInstance().getMinRatingStars()) {
            AnalyticsHelper.getInstance().logEventParams("rate",
                    "stars", "" + rating,
                    "action", "rated");

            prefs.edit()
                    .putInt("show_rate_counter", 1)
                    .apply();
            if (interstitial != null) {
                interstitial.disable();
            }
            if (finishOnCancelResultCode == 1) {
                activity.finish();
            }
        } else {
            if (rated) {
                AnalyticsHelper.getInstance().logEventParams("rate",
                        "stars", "" + rating,
                        "action", "rated");

                prefs.edit()
                        .putInt("show_rate_counter", 1)
                        .apply();
            } else {
                AnalyticsHelper.getInstance().logEventParams("rate", "action", "not_now");

                prefs.edit()
                        .putLong("last_rate_show_time", System.currentTimeMillis() / 1000)
                        .apply();

                // Separate edit that reads the stored count, so a count of 2 becomes 3; once it
                // reaches the configured maximum, showRateDialogIfNeeded stops prompting.
                prefs.edit()
                        .putInt("has_postponed_rated",
                                prefs.getInt("has_postponed_rated", 0) + 1)
                        .apply();
            }
            if (interstitial != null) {
                interstitial.enable();
            }
            if (adsEnabled) {
                // Without an interstitial to show, the activity is finished as the caller asked.
                if (!canShowInterstitial(activity) && finishOnCancelResultCode == 1) {
                    activity.finish();
                }
            } else {
                if (finishOnCancelResultCode == 1) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Short-circuits left to right, so tryShow, the only step with an effect, runs only when ads
     * and interstitials are enabled and the rate dialog has been offered at least once.
     */
    public boolean canShowInterstitial(Activity activity) {
        return adsEnabled && interstitial != null && AppSettings.getInstance().isInterstitialEnabled() &&
                PreferenceUtil.getPreferences(activity).getBoolean("has_rated_1", false) &&
                interstitial.tryShow(activity);
    }

    /**
     * Calls disable on the interstitial manager, the same step taken after a high rating.
     */
    public void disableInterstitial() {
        if (interstitial != null) {
            interstitial.disable();
        }
    }

    /**
     * Logs each revenue bundle under two event names, as AdRevenueLogger does; setup passes it to
     * the banner.
     */
    private static void logAdRevenue(Bundle bundle) {
        AnalyticsHelper.getInstance().logEvent("ad_revenue", bundle);
        AnalyticsHelper.getInstance().logEvent("ad_revenue2", bundle);
    }
}
