/*
 * Callback that receives each decoded barcode together with its frame bitmap and a millisecond
 * timestamp.
 */
package vision;

import android.graphics.Bitmap;

import barcode2.Barcode;

public interface ScanResultListener {
    boolean onFrame(Barcode barcode, Bitmap bitmap, long timestampMs);
}
