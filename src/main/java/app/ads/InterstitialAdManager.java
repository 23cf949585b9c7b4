/*
 * Loads one interstitial at a time and shows it at most once per 60-second window. initialize must
 * run first, because the ad unit ID and revenue listener are stored only in the SDK's completion
 * callback, just before onReady runs. InterstitialLoadCallback fills interstitialAd on success.
 * InterstitialCallback clears it when the ad shows and starts the next load when the ad is
 * dismissed.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdManager {
    String adUnitId;
    InterstitialAd interstitialAd;
    AdRevenueListener revenueListener;
    public int enabledState = 0;
    public int lastShownTime = 0; //in seconds
    public boolean initialized = false;
    boolean loading = false;

    public void disable() {
        enabledState = 0;
    }

    public void enable() {
        enabledState = 1;
    }
    public boolean tryShow(Activity a) {
       // Whole seconds since the epoch, the same unit as lastShownTime.
       int seconds = (int) (System.currentTimeMillis() / 1000);
        if (isLoaded()) {
            // The gap must be strictly more than 60 seconds: after a show at 1000, a call at 1060
            // is refused and one at 1061 shows. The initial 0 lets the first loaded ad show.
            if (seconds - lastShownTime > 60) {
                lastShownTime = seconds;
                show(a);
                return true;
            }
        } else {
            // With no ad ready, this call starts a load and reports false.
            load(a.getApplicationContext());
        }
        return false;
    }


    public void initialize(Context c, String adunitid, boolean disabled, final Runnable onReady, final AdRevenueListener adRevenueListener) {
        MobileAds.initialize(c, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initializationStatus.getAdapterStatusMap();
                interstitialAd = null;
                revenueListener = adRevenueListener;
                adUnitId =adunitid;

                if (onReady!=null) onReady.run();
            }
        });

         initialized = true;
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }

    public void load(Context context) {
        // The flag blocks overlapping requests; the load callbacks clear it, and so does a load
        // call that throws.
        if (loading) return;
        try {
            loading = true;
            InterstitialAd.load(context.getApplicationContext(), adUnitId, new AdRequest.Builder().build(),
                    new InterstitialLoadCallback(this, context));
        } catch (Throwable e) {
            loading = false;
        }
    }

    public void show(Activity activity) {
        if (isLoaded()) {
            if (activity!=null) {
                try {
                    interstitialAd.show(activity);
                } catch (Throwable e) {

                }
            }
        }
    }
}
