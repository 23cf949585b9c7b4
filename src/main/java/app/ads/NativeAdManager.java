/*
 * Loads a single native ad through AdLoader, keeps the newest one in nativeAd, and binds it into a
 * NativeAdView found in a caller's layout. loadAd builds a request with muted video and an
 * AdChoices corner taken from adChoicesLeft. On success it destroys the previous ad, stores the
 * new one, attaches a paid-event listener, then tells the ready listener and the load listener.
 * renderInto can be called before any ad exists; it hides the view until nativeAd is set. Failures
 * report false to the load listener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdManager {

    /**
     * Only the newest loaded ad is held; the one it replaces is destroyed first.
     */
    NativeAd nativeAd;
    AdReadyListener readyListener;
    /**
     * Defaults to the top-left corner; a change takes effect on the next loadAd, not on an ad
     * already loaded.
     */
    boolean adChoicesLeft = true;
    Context context;
    public final String adUnitId;
    AdRevenueListener revenueListener;
    AdLoadListener loadListener;

    public NativeAdManager(Context context, String adunitid,
                           AdRevenueListener revenueListener, AdLoadListener loadListener) {
       this.context = context;
        adUnitId = adunitid;
        this.revenueListener = revenueListener; this.loadListener = loadListener;
    }


    /**
     * Leaves the field itself untouched; the caller overwrites it right after.
     */
    private void destroyAd() {
        if (nativeAd!=null)
            nativeAd.destroy();
    }

    private void populateAdView(NativeAd nativeAd, NativeAdView adView,
                                int headline, int desc, int button, int icon) {
        // Each ID must name a child inside the NativeAdView of the matching widget type, since the
        // views are cast below to TextView, TextView, Button and ImageView.
        adView.setHeadlineView(adView.findViewById(headline));
        adView.setBodyView(adView.findViewById(desc));
        adView.setCallToActionView(adView.findViewById(button));
        adView.setIconView(adView.findViewById(icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image adIcon = nativeAd.getIcon();
        // The icon is optional: without one, the icon view is set to GONE so it takes no space.
        if (adIcon==null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(adIcon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The ad is registered last, after all asset views are set, so the view can track clicks
        // and impressions on those views.
        adView.setNativeAd(nativeAd);

    }

    public void renderInto(ViewGroup layout, Activity a, int layoutId, int adViewID, int headline, int desc, int button, int icon) {
        try {
            // The layout must contain a NativeAdView with adViewID; a missing view or a bad cast
            // is caught, and nothing is shown.
            NativeAdView adView = layout.findViewById(adViewID);
            if (nativeAd!=null)
              adView.setVisibility(View.VISIBLE);
            else
                adView.setVisibility(View.GONE);
            if (nativeAd!=null)
                populateAdView(nativeAd, adView, headline,desc,button,icon);
        } catch (Throwable e) {

        }
    }

    public void loadAd(Context context, boolean ifRevenue) {
        try {
            // The loader is built from the context argument, not the stored field; BannerAd passes
            // its Activity.
            AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd loadedAd) {
                            try {
                                // Destroys the old ad before replacing it, so its resources are
                                // released.
                                destroyAd();
                                nativeAd = loadedAd;
                                loadedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue adValue) {
                                        try {
                                            if (revenueListener != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putDouble("value", adValue.getValueMicros() / 1000000.0);
                                                bundle.putLong("valuemicros", adValue.getValueMicros());
                                                bundle.putString("currency", adValue.getCurrencyCode());
                                                bundle.putInt("precision", adValue.getPrecisionType());
                                                bundle.putString("adunitid", adUnitId);
                                                if (nativeAd != null && nativeAd.getResponseInfo() != null) {
                                                    bundle.putString("network", nativeAd.getResponseInfo().getMediationAdapterClassName());
                                                }
                                                revenueListener.onRevenue(bundle);
                                            }
                                        } catch (Throwable e) {

                                        }
                                    }
                                });
                                // The ready listener runs before the load listener, and only if
                                // this block has not failed first; the load listener is told true
                                // either way.
                                if (readyListener != null) {
                                    readyListener.onAdReady();
                                }
                            } catch (Throwable e) {

                            }
                            loadListener.onLoadResult(true);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Only the load listener hears about failures; nativeAd keeps any
                            // earlier ad.
                            loadListener.onLoadResult(false);
                        }

                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setVideoOptions(new VideoOptions.Builder()
                                    .setStartMuted(true)
                                    .build())
                            .setAdChoicesPlacement(adChoicesLeft ? NativeAdOptions.ADCHOICES_TOP_LEFT : NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build())
                    .build();

            // The request is asynchronous; the listeners above run when it completes.
            adLoader.loadAd(new AdRequest.Builder().build());

        } catch (Throwable e) {

        }
    }


    public void setAdChoicesLeft(boolean set) {
        adChoicesLeft = set;
    }

    public void setReadyListener(AdReadyListener listener) {
        readyListener = listener;
    }


}
