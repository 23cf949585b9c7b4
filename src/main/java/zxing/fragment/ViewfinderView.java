/*
 * Draws the scanning overlay on top of the camera preview: four rounded corner marks around the
 * frame rectangle from the camera manager, plus an optional result bitmap laid over that
 * rectangle. onDraw draws nothing until setCameraManager has supplied a manager and that manager
 * returns both a frame rect and a preview frame rect. Only the top-left mark is built as a path;
 * the other three are copies of it, rotated about the mark's bounds centre and shifted by the
 * frame's width or height. Candidate result points come in through addPossibleResultPoint and are
 * kept in a list with a size cap, guarded by synchronizing on that list.
 */
package zxing.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mobile.qrcodereader.R;

import g2.s_2;

import java.util.ArrayList;
import java.util.List;

import preview.CameraPreviewView;

import camera.CameraManager2;

public final class ViewfinderView extends CameraPreviewView {

  private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };

  private final Paint paint;
  private Bitmap resultBitmap;
  private final int maskColor;
  private final int resultColor;
  private final int laserColor;
  private final int cornerColor;

  private final int resultPointColor;
  private int scannerAlpha;

  private List<s_2> possibleResultPoints;
  private List<s_2> lastPossibleResultPoints;

  /**
   * Stays null until setCameraManager is called, and onDraw returns at once while it is null.
   */
  private CameraManager2 cameraManager;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Resources resources = getResources();
    // Colours are read from resources once, at inflation, not on each draw.
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    laserColor = resources.getColor(R.color.viewfinder_laser);
    cornerColor = resources.getColor(R.color.corners);
    resultPointColor = resources.getColor(R.color.lines_color);
    scannerAlpha = 0;
    possibleResultPoints = new ArrayList<>(5);
    lastPossibleResultPoints = null;
  }

  /**
   * Appends under the list's own lock. Once the list holds more than 20 points, all but the newest
   * 10 are dropped: with 21 entries, subList(0, 11).clear() removes indices 0 to 10 and keeps the
   * last ten.
   */
  @Override
  public void addPossibleResultPoint(s_2 point) {
    // The field is read once into a local, so the object that is locked is the same list that gets
    // modified.
    List<s_2> points = possibleResultPoints;
    synchronized (points) {
      points.add(point);
      int size = points.size();
      if (size > 20) {
        // trim it
        points.subList(0, size - 10).clear();
      }
    }
  }

  /**
   * Builds a closed L-shaped outline for a top-left mark: one arm runs right and one runs down
   * from cornerPoint, each cornerLen long and 2*cornerWidth thick. For example, point (100,100)
   * with len 40 and width 3 gives vertices (143,97), (97,97), (97,143), (103,143), (103,103) and
   * (143,103). The outer vertex is rounded by bigRadius and the other five by radius. Each cubic
   * starts with its first control point on the line end and its second on the vertex.
   */
  Path buildCornerPath(int centerX, Point cornerPoint, float cornerLen, float cornerWidth, float bigRadius, float radius) {

    Path path = new Path();

    PointF[] points = new PointF[] {
        new PointF(cornerPoint.x + cornerLen + cornerWidth, cornerPoint.y - cornerWidth),
        new PointF(cornerPoint.x - cornerWidth, cornerPoint.y - cornerWidth),
        new PointF(cornerPoint.x - cornerWidth, cornerPoint.y + cornerWidth + cornerLen),
        new PointF(cornerPoint.x + cornerWidth, cornerPoint.y + cornerWidth + cornerLen),
        new PointF(cornerPoint.x + cornerWidth, cornerPoint.y + cornerWidth),
        new PointF(cornerPoint.x + cornerLen + cornerWidth, cornerPoint.y + cornerWidth),
    };

    // The path starts radius short of the first vertex, so the final cubic rounds that vertex and
    // ends back at this start point.
    path.moveTo(points[0].x - radius, points[0].y);
    path.lineTo(points[1].x + bigRadius, points[1].y);
    path.cubicTo(points[1].x + bigRadius, points[1].y, points[1].x, points[1].y, points[1].x, points[1].y + bigRadius);
    path.lineTo(points[2].x, points[2].y - radius);
    path.cubicTo(points[2].x, points[2].y - radius, points[2].x, points[2].y, points[2].x + radius, points[2].y);
    path.lineTo(points[3].x - radius, points[3].y);
    path.cubicTo(points[3].x - radius, points[3].y, points[3].x, points[3].y, points[3].x, points[3].y - radius);
    path.lineTo(points[4].x, points[4].y + radius);
    path.cubicTo(points[4].x, points[4].y + radius, points[4].x, points[4].y, points[4].x + radius, points[4].y);
    path.lineTo(points[5].x - radius, points[5].y);
    path.cubicTo(points[5].x - radius, points[5].y, points[5].x, points[5].y, points[5].x, points[5].y - radius);
    path.lineTo(points[0].x, points[0].y + radius);
    path.cubicTo(points[0].x, points[0].y + radius, points[0].x, points[0].y, points[0].x - radius, points[0].y);
    path.close();

    return path;
  }

  public void setResultBitmap(Bitmap resultBitmap) {
    this.resultBitmap = resultBitmap;
    invalidate();
  }

  /**
   * The field is cleared before recycle(), so a later onDraw finds null instead of a recycled
   * bitmap.
   */
  public void recycleResultBitmap() {
    Bitmap tempResultBitmap = resultBitmap;
    resultBitmap = null;
    if (tempResultBitmap != null) {
      tempResultBitmap.recycle();
    }
    invalidate();
  }

  @SuppressLint("DrawAllocation")
  @Override
  public void onDraw(Canvas canvas) {
    // Copied into a local so the null check and the calls below use the same reference.
    CameraManager2 cameraManager = this.cameraManager;
    if (cameraManager == null) return;
    Rect frame = cameraManager.getFrameRect();
    Rect previewFrame = cameraManager.getPreviewFrameRect();
    if (frame == null || previewFrame == null) {
      return;
    }

    canvas.getWidth();
    canvas.getHeight();

    // getDimension returns pixel values, and these are read again on every draw.
    float cornerWidth = getResources().getDimension(R.dimen.scan_corner_width);
    float cornerLen = getResources().getDimension(R.dimen.scan_corner_length);
    float cornerRadius = getResources().getDimension(R.dimen.scan_corner_radius);
    float cornerRadiusBig = getResources().getDimension(R.dimen.scan_corner_radius_big);

    paint.setColor(cornerColor);
    paint.setColor(cornerColor);

    // cornerWidth is halved because buildCornerPath offsets by it on both sides of the corner
    // point. The arms end up cornerWidth thick and centred on the frame edges.
    Path path = buildCornerPath(0, new Point(frame.left, frame.top), cornerLen, cornerWidth / 2, cornerRadiusBig, cornerRadius);

    paint.setStyle(Paint.Style.FILL);
    CornerPathEffect cornerEffect = new CornerPathEffect(cornerRadius);
    paint.setPathEffect(cornerEffect);
    canvas.drawPath(path, paint);

    RectF rectF = new RectF();
    // The bounds centre of the top-left mark is the pivot for all three rotated copies below.
    path.computeBounds(rectF,true);

    Matrix matrix = new Matrix();
    // Rotating by 270 degrees makes the arms point up and right. With top 100, bottom 400 and
    // cornerLen 40, the vertex moves to y 140, and the shift of 260 brings it to 400, the
    // bottom-left corner.
    matrix.postRotate(270, rectF.centerX(), rectF.centerY());
    matrix.postTranslate(0, frame.bottom - frame.top - cornerLen);
    Path path2 = new Path(path);
    path2.transform(matrix);
    canvas.drawPath(path2, paint);

    Matrix matrix2 = new Matrix();
    // Rotating by 180 degrees puts the vertex at (left+40, top+40) for cornerLen 40. Shifting by
    // width and height minus cornerLen then moves it to the bottom-right corner.
    matrix2.postRotate(180, rectF.centerX(), rectF.centerY());
    matrix2.postTranslate(frame.right - frame.left - cornerLen, frame.bottom - frame.top - cornerLen);
    Path path3 = new Path(path);
    path3.transform(matrix2);
    canvas.drawPath(path3, paint);

    Matrix matrix3 = new Matrix();
    // Rotating by 90 degrees points the arms left and down with the vertex at left+cornerLen, so
    // shifting by width minus cornerLen places it at the top-right corner.
    matrix3.postRotate(90, rectF.centerX(), rectF.centerY());
    matrix3.postTranslate(frame.right - frame.left - cornerLen, 0);
    Path path4 = new Path(path);
    path4.transform(matrix3);
    canvas.drawPath(path4, paint);

    if (resultBitmap != null) {
      // Alpha 160 of 255 lets the frame show through the bitmap. The next draw's setColor resets
      // the alpha.
      paint.setAlpha(160);
      canvas.drawBitmap(resultBitmap, null, frame, paint);
    }
  }

  /**
   * Does not call invalidate, so the overlay first appears on the next redraw.
   */
  @Override
  public void setCameraManager(CameraManager2 cameraManager) {
    this.cameraManager = cameraManager;
  }

}
