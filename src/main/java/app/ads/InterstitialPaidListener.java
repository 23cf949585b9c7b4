package app.ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class InterstitialPaidListener implements OnPaidEventListener {
    final InterstitialLoadCallback ad;

    InterstitialPaidListener(InterstitialLoadCallback ad) {
        this.ad = ad;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        try {
            if (ad.manager.revenueListener!=null) {
                Bundle bundle = new Bundle();
                bundle.putDouble("value", adValue.getValueMicros() /1000000.0 );
                bundle.putLong("valuemicros", adValue.getValueMicros());
                bundle.putString("currency", adValue.getCurrencyCode());
                bundle.putInt("precision", adValue.getPrecisionType());
                bundle.putString("adunitid", ad.manager.adUnitId);
                if (ad.loadedAd!=null && ad.loadedAd.getResponseInfo()!=null) {
                    bundle.putString("network", ad.loadedAd.getResponseInfo().getMediationAdapterClassName());
                }
                ad.manager.revenueListener.onRevenue(bundle);
            }
        } catch (Throwable e) {

        }
    }
}
