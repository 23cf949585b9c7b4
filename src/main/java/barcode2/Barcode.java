/*
 * Wraps a BarcodeSource, mapping its bounding box and corner points through an optional matrix
 * once, at construction, and forwarding the decoded text and type. Format codes of 0 or above 4096
 * are reported as -1, and raw bytes are handed out as a fresh copy.
 */
package barcode2;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;

import detection.BarcodeSource;

import geometry.MatrixUtils;

import java.util.Arrays;

public class Barcode {
  private final BarcodeSource barcode;
  @Nullable private final Rect boundingBox;
  @Nullable private final Point[] cornerPoints;

  @KeepForSdk
  public Barcode(
          @NonNull BarcodeSource barcode, @Nullable Matrix tr) {
    this.barcode = Preconditions.checkNotNull(barcode);

    // With a null matrix the source's geometry is kept as is; a missing box or corner array stays
    // null.
    Rect boundingBoxRect = barcode.getBoundingBox();
    if (boundingBoxRect != null && tr != null) {
        MatrixUtils.transformRect(boundingBoxRect, tr);
    }
    this.boundingBox = boundingBoxRect;

    Point[] cornerPointsArray = barcode.getCornerPoints();
    if (cornerPointsArray != null && tr != null) {
        MatrixUtils.transformPoints(cornerPointsArray, tr);
    }
    this.cornerPoints = cornerPointsArray;
  }

  @Nullable
  public Rect getBoundingBox() {
    return boundingBox;
  }

  @Nullable
  public Point[] getCornerPoints() {
    return cornerPoints;
  }

  @Nullable
  public String getDisplayValue() {
    return barcode.getDisplayValue();
  }

  /**
   * Values of 0 or above 4096 become -1, and everything else, negatives included, passes through;
   * for example 256 stays 256.
   */
  public int getFormat() {
    int internalFormat = barcode.getFormat();
    if (internalFormat > 4096) {
        return -1;
    }
    if (internalFormat == 0) {
        return -1;
    }
    return internalFormat;
  }

  @Nullable
  public byte[] getRawBytes() {
    byte[] rawBytes = barcode.getRawBytes();
    if (rawBytes == null) {
        return null;
    }
    // A copy, so changes to the returned array do not reach the source's bytes.
    return Arrays.copyOf(rawBytes, rawBytes.length);
  }

  @Nullable
  public String getRawValue() {
    return barcode.getRawValue();
  }

  public int getValueType() {
    return barcode.getValueType();
  }
}
