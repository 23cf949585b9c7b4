/*
 * Callback told whether a native ad load succeeded (true) or failed (false).
 */
package app.ads;

public interface AdLoadListener {
    void onLoadResult(boolean success);
}
