/*
 * Stand-in for ML Kit's geometry helper: maps a box or points through a matrix, in place.
 */
package geometry;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class MatrixUtils {
    public static void transformRect(Rect rect, Matrix matrix) {
        RectF mapped = new RectF(rect);
        matrix.mapRect(mapped);
        mapped.round(rect);
    }

    public static void transformPoints(Point[] points, Matrix matrix) {
        float[] coords = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            coords[2 * i] = points[i].x;
            coords[2 * i + 1] = points[i].y;
        }
        matrix.mapPoints(coords);
        for (int i = 0; i < points.length; i++) {
            points[i].set(Math.round(coords[2 * i]), Math.round(coords[2 * i + 1]));
        }
    }
}
