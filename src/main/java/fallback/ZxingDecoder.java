/*
 * Decodes a picture with ZXing at once and reports the code found, or that none was.
 */
package fallback;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public class ZxingDecoder {
    public interface DecodeListener {
        void onDecoded(Result result, Bitmap bitmap, float scale);

        void onFailed();
    }

    /**
     * All the work happens inside the constructor, on the caller's thread. Exactly one listener
     * method is called before the constructor returns, so the listener must be ready before the
     * object is built.
     */
    public ZxingDecoder(DecodeListener listener, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            // TRY_HARDER makes ZXing search longer for a code. Any ReaderException, such as no
            // code found or a bad checksum, is reported as onFailed.
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (ReaderException e) {
            listener.onFailed();
            return;
        }
        // The scale is 1 because the picture is decoded at its own size, so the result points are
        // already in the bitmap's pixels.
        listener.onDecoded(result, bitmap, 1f);
    }
}
