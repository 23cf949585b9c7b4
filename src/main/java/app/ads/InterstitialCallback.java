package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class InterstitialCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback loadCallback;

    InterstitialCallback(InterstitialLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Reload an ad.
        loadCallback.manager.load(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
    }


    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown; the shown ad is dropped.
        loadCallback.manager.interstitialAd = null;
    }
}
