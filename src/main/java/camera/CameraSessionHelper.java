/*
 * Tells the user a code was scanned: a beep and a vibration, as the preferences ask.
 */
package camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class CameraSessionHelper {
    private ToneGenerator tone;

    public void notifyScanned(SharedPreferences prefs, Context context) {
        if (prefs.getBoolean("g_preferences_play_beep", false)) {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (prefs.getBoolean("g_preferences_vibrate", false)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
    }
}
