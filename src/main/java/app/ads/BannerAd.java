/*
 * Owns an adaptive anchored banner AdView added to a caller's layout, plus a NativeAdManager that
 * loads and renders a native ad. The constructor builds both and sizes the banner from the display
 * width. loadBanner then requests a banner until one has loaded, reporting each paid event to the
 * revenue listener as a Bundle. Native work is delegated: call loadNativeAd, wait for the ready
 * listener, then call showNativeAd. Both ad types share the same revenue listener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;

public class BannerAd {

    AdView adView;
    Context context;
    NativeAdManager nativeManager;
    /**
     * Set true only by the banner's onAdLoaded callback; while it is true, loadBanner skips
     * requests unless forced.
     */
    boolean loaded;
    String adUnitId;
    /**
     * Computed once in the constructor and applied to the AdView on the first loadBanner call.
     */
    AdSize adSize;
    AdRevenueListener revenueListener;

    public BannerAd(ViewGroup layout, String unitId, String nativeUnit,
                    Activity a, boolean adChoicesLeft,
                    AdRevenueListener revenueListener, AdLoadListener loadListener) {
        context = a;
        adUnitId = unitId;
        loaded = false;
        this.revenueListener = revenueListener;
        // AdChoices placement is read when a native load is built, so it is set here, before any
        // loadNativeAd call.
        nativeManager = new NativeAdManager(a.getApplicationContext(), nativeUnit, revenueListener, loadListener);
        nativeManager.setAdChoicesLeft(adChoicesLeft);
        // If any step fails, adView may stay null or unattached; loadBanner then returns without
        // loading.
        try {
            adView = new AdView(a);
            adView.setAdUnitId(unitId);
            adSize = computeAdSize(a);
            layout.addView(adView);

        } catch (Throwable e) {

        }
    }

    private static AdSize computeAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts pixels to dp, the width the adaptive size needs: for example, 1080 px at
        // density 2.75 gives 392.7, truncated to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
    }

    public void showNativeAd(ViewGroup layout, Activity a, int layoutId, int adViewID,
                             int headline, int desc, int button, int icon) {

        nativeManager.renderInto(layout, a, layoutId, adViewID, headline, desc, button, icon);
    }

    public void onPause() {

    }


    public AdView getAdView() {
        return adView;
    }

    public int getAdHeight(Context ctx) {
        return adSize.getHeightInPixels(ctx);
    }

    public NativeAd getNativeAd() {
        // Null until a native load succeeds, and replaced by each later successful load.
        return nativeManager.nativeAd;
    }



    public void loadBanner(Activity a, boolean force) {
        if (adView == null)
            return;
        if (!loaded || force) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        try {
                            if (revenueListener != null) {
                                Bundle bundle = new Bundle();
                                // Micros to currency units: 1,500,000 micros becomes 1.5.
                                bundle.putDouble("value", adValue.getValueMicros() / 1000000.0);
                                bundle.putLong("valuemicros", adValue.getValueMicros());
                                bundle.putString("currency", adValue.getCurrencyCode());
                                bundle.putInt("precision", adValue.getPrecisionType());
                                bundle.putString("adunitid", adUnitId);
                                // The network name is added only when response info is available;
                                // the other keys are always present.
                                if (adView != null && adView.getResponseInfo() != null) {
                                    bundle.putString("network", adView.getResponseInfo().getMediationAdapterClassName());
                                }
                                revenueListener.onRevenue(bundle);
                            }
                        } catch (Throwable e) {

                        }
                    }
                });
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        loaded = true;
                    }
                });
                // An AdView's size can be set only once, so forced reloads keep the size applied
                // on the first request.
                if (adView.getAdSize() == null)
                    adView.setAdSize(adSize);
                adView.loadAd(adRequest);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void loadNativeAd() {
        nativeManager.loadAd(context, true);
    }


    public void setReadyListener(AdReadyListener readyListener) {
         nativeManager.setReadyListener(readyListener);
    }
}
