/*
 * Callback run after a newly loaded native ad has been stored and is ready.
 */
package app.ads;

public interface AdReadyListener {
    void onAdReady();
};
