/*
 * Turns each interstitial paid event into the same revenue Bundle used by the other ad types here,
 * and passes it to the manager's revenue listener if one is set.
 */
package app.ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class InterstitialPaidListener implements OnPaidEventListener {
    final InterstitialLoadCallback loadCallback;

    InterstitialPaidListener(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        try {
            if (loadCallback.manager.revenueListener!=null) {
                Bundle bundle = new Bundle();
                // The value is micros divided by one million, so 250,000 micros gives 0.25.
                bundle.putDouble("value", adValue.getValueMicros() /1000000.0 );
                bundle.putLong("valuemicros", adValue.getValueMicros());
                bundle.putString("currency", adValue.getCurrencyCode());
                bundle.putInt("precision", adValue.getPrecisionType());
                bundle.putString("adunitid", loadCallback.manager.adUnitId);
                // Reads the network from the ad this load produced, not from
                // manager.interstitialAd, which is null once the ad has shown.
                if (loadCallback.loadedAd!=null && loadCallback.loadedAd.getResponseInfo()!=null) {
                    bundle.putString("network", loadCallback.loadedAd.getResponseInfo().getMediationAdapterClassName());
                }
                loadCallback.manager.revenueListener.onRevenue(bundle);
            }
        } catch (Throwable e) {

        }
    }
}
