/*
 * The rate prompt: the app's name, a row of stars, "rate" and "not now". The answer goes to the
 * main activity's ScanFlowController; a cancelled prompt answers as "not now" does.
 */
package dialogs;

import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.mobile.qrcodereader.R;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

public class RateDialogs {
    /**
     * Builds the prompt in code: a five-star RatingBar that moves in whole stars, inside a
     * LinearLayout sized to the bar, used as the dialog's own view. The result code is not read
     * here; it is only passed on to the answer.
     */
    public static void show(FragmentActivity activity, String title, int finishOnCancelResultCode) {
        RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        LinearLayout frame = new LinearLayout(activity);
        frame.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The cancel listener handles a back press or a touch outside the dialog and answers as
        // "not now" does, with rated false and zero stars, so the flow sees a refusal instead of
        // no answer.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(frame)
                .setPositiveButton(R.string.rate_button, (dialog, which) -> answer(activity, true, stars.getRating(), finishOnCancelResultCode))
                .setNegativeButton(R.string.rate_not_now, (dialog, which) -> answer(activity, false, 0, finishOnCancelResultCode))
                .setOnCancelListener(dialog -> answer(activity, false, 0, finishOnCancelResultCode))
                .show();
    }

    /**
     * Only a BarcodeCaptureActivity has a scanFlow to take the answer, so a prompt shown from any
     * other activity drops it silently. The star count is read from the bar when "rate" is
     * pressed.
     */
    private static void answer(FragmentActivity activity, boolean rated, float stars, int finishOnCancelResultCode) {
        if (activity instanceof BarcodeCaptureActivity) {
            ((BarcodeCaptureActivity) activity).scanFlow.onRatingSubmitted(activity, rated, stars, finishOnCancelResultCode);
        }
    }
}
