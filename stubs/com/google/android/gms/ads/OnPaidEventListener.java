/*
 * Stand-in for Google Mobile Ads (not served): it serves no ads and reports no fill.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
