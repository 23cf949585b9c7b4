/*
 * Revenue listener given to the interstitial manager; it logs each reported bundle under the same
 * two analytics events used for banner revenue.
 */
package app.ads2;

import android.os.Bundle;

import app.ads.AdRevenueListener;

import app.settings.AnalyticsHelper;

class AdRevenueLogger implements AdRevenueListener {
    final ScanFlowController flow;

    AdRevenueLogger(ScanFlowController flow) {
        this.flow = flow;
    }

    @Override
    public void onRevenue(Bundle params) {
        AnalyticsHelper.getInstance().logEvent("ad_revenue", params);
        AnalyticsHelper.getInstance().logEvent("ad_revenue2", params);
    }
}
