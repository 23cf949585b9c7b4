/*
 * Receives the cropped barcode bitmap, the barcode and its capture time.
 */
package vision;

import android.graphics.Bitmap;

import barcode2.Barcode;

public interface FrameResultListener {
    void onFrameProcessed(Barcode barcode, Bitmap b, long timestamp);
}
