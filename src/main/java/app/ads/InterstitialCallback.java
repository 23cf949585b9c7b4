package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class InterstitialCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback ad;

    InterstitialCallback(InterstitialLoadCallback ad) {
        super();
        this.ad = ad;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Reload an ad.
        ad.manager.load(ad.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
    }


    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown; the shown ad is dropped.
        ad.manager.interstitialAd = null;
    }
}
