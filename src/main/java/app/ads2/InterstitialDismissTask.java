/*
 * Runnable given to the interstitial manager; when run, it reloads the native ad, reloads the
 * banner with false and calls the controller's onCreate for the stored activity.
 */
package app.ads2;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

class InterstitialDismissTask implements Runnable {
    final ScanFlowController flow;
    final BarcodeCaptureActivity activity;

    InterstitialDismissTask(ScanFlowController flow, BarcodeCaptureActivity activity) {
        this.flow = flow;
        this.activity = activity;
    }

    @Override
    public void run() {
        flow.preloadNativeAd(activity);
        flow.bannerAd.loadBanner(activity, false);
        flow.onCreate(activity);
    }
}
