/*
 * The height-to-width ratio a code is drawn at: square for matrix codes, flat for the others.
 */
package bitmap;

import com.google.zxing.BarcodeFormat;

import barcode.ScanResult;

public class BitmapSizeUtil {
    public static float getTargetSize(ScanResult result) {
        BarcodeFormat format = result.getFormat();
        return format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.AZTEC || format == BarcodeFormat.MAXICODE ? 1f : 0.5f;
    }
}
