/*
 * Fixed tuning of the app: rate prompt and interstitial rules, the defaults of the clipboard and
 * link-data preferences, the product actions and the in-app browser. No licence or purchase
 * state lives here.
 */
package com.prilano.barcodeapp.ui;

public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean isRatePromptEnabled() {
        return true;
    }

    public int getMaxRatePostpones() {
        return 3;
    }

    /** Seconds to wait after a postponed prompt. */
    public long getRatePromptInterval() {
        return 86400;
    }

    public float getMinRatingStars() {
        return 4;
    }

    public boolean isInterstitialEnabled() {
        return true;
    }

    public boolean isClipboardDisabled() {
        return false;
    }

    public boolean isUrlDataDisabled() {
        return true;
    }

    public boolean isProductActionShown() {
        return true;
    }

    /** Partner shop as JSON {"domain","tag","first"}; empty: none. */
    public String getFirstDomainTag() {
        return "";
    }

    public String getSecondDomainTag() {
        return "";
    }

    public boolean isInternalBrowserDefault() {
        return false;
    }
}
