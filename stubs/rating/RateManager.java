/*
 * Stand-in for the in-app review / ads-consent service flow that ScanFlowController starts before
 * it shows ads: no such service can be had here, so the flow shows nothing and reports once,
 * later on the main thread, that nothing was shown.
 */
package rating;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RateManager {
    private boolean ready;

    public void start(Context context, Activity activity, ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            callback.onResult(false, false);
        });
    }

    public void restart(Context context, Activity activity, ResultCallback callback) {
        start(context, activity, callback);
    }

    public void requestPrompt(Activity activity, boolean force, ResultCallback callback) {
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShown() {
        return false;
    }
}
