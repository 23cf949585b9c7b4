/*
 * Carries a barcode, its cropped bitmap and its timestamp from the background thread to the main
 * thread.
 */
package vision;

import android.graphics.Bitmap;

import barcode2.Barcode;

class FrameResult {
    public Barcode barcode;
    public Bitmap bitmap;
    public long timestamp;

    public FrameResult(Barcode barcode, Bitmap bitmap, long timestamp) {
        this.barcode = barcode;
        this.bitmap = bitmap;
        this.timestamp = timestamp;
    }
}
