/*
 * Stand-in for ML Kit's internal barcode value holder that barcode2.Barcode wraps.
 */
package detection;

import android.graphics.Point;
import android.graphics.Rect;

public interface BarcodeSource {
    Rect getBoundingBox();

    Point[] getCornerPoints();

    String getDisplayValue();

    int getFormat();

    byte[] getRawBytes();

    String getRawValue();

    int getValueType();
}
