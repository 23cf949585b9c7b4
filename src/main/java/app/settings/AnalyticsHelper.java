/*
 * Wraps Firebase Analytics in one shared instance that needs init with a Context before any event
 * is sent. Until init succeeds, both logging methods return without logging, and any exception
 * they raise is swallowed rather than passed to the caller. Init also keeps a first-open time in
 * its own private preferences file, which drives a one-time day-3 event.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    private FirebaseAnalytics firebase;

    private static AnalyticsHelper instance = new AnalyticsHelper();
    boolean initialized = false;

    SharedPreferences prefs;

    private AnalyticsHelper() {
        // Disallow creating a new instance since this class is a Singleton
    }

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        try {
            firebase = FirebaseAnalytics.getInstance(context);
            initialized = true;

            prefs = context.getSharedPreferences(context.getPackageName() + ".analytics", Context.MODE_PRIVATE);
            int unixTime= (int) (System.currentTimeMillis() / 1000L);

            // The stored value is 0 if never written, the first-open time in Unix seconds after
            // the first launch, or -1 once the event has fired.
            if (prefs.getInt("first_open_time", 0) != -1) { // -1 means the day-3 event was already logged
                if (prefs.getInt("first_open_time", 0) == 0) {
                    prefs.edit().putInt("first_open_time", unixTime).apply();
                } else if (unixTime - prefs.getInt("first_open_time", unixTime) > 259200) {
                    // Reached when more than 259200 seconds (three days) have passed; e.g. first
                    // open at 1000 and now 260300 gives 259300, so the event fires and -1 blocks
                    // any repeat.
                    logEventParams("app_open_d3");
                    prefs.edit().putInt("first_open_time", -1).apply();
                }
            }

        } catch (Throwable ex) {
            initialized = false;
        }
    }

    public void logEvent(String name, Bundle bundle) {
        if (!initialized) {
            return;
        }

        try {
            this.firebase.logEvent(name, bundle);
        } catch (Throwable ex) {

        }
    }

    /**
     * Keys and values alternate; an odd trailing key has no value and is skipped, so
     * ("k1","v1","k2") puts only k1.
     */
    public void logEventParams(String name, String... keyValues) {
        if (!initialized) {
            return;
        }

        try {
            Bundle bundle = new Bundle();

            if (keyValues != null) {
                for (int s = 0; s < keyValues.length - 1; s += 2) {
                    bundle.putString(keyValues[s], keyValues[s + 1]);
                }
            }

            this.firebase.logEvent(name, bundle);
        } catch (Throwable ex) {

        }
    }
}
