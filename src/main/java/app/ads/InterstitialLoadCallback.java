/*
 * Receives the result of one interstitial load for its manager. On success it clears the manager's
 * loading flag, publishes the ad on the manager and keeps it in loadedAd. It also attaches the
 * paid-event listener and the full-screen callback, which report revenue and later drop and reload
 * the ad. On failure it clears the flag and the ad, so isLoaded is false and the next tryShow
 * retries.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAdManager manager;
    final Context context;
    /** The ad this callback loaded; its paid events report its network after the manager drops it. */
    InterstitialAd loadedAd;

    InterstitialLoadCallback(InterstitialAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        manager.loading = false;
        manager.interstitialAd = interstitialAd;
        loadedAd = interstitialAd;
        manager.interstitialAd.setOnPaidEventListener(new InterstitialPaidListener(this));

        manager.interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this));

    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        manager.loading = false;
        manager.interstitialAd = null;
    }
}
