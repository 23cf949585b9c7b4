/*
 * Draws four rounded L-shaped corner marks as a camera overlay around the rectangle returned by
 * cameraManager.e(), and can lay a result bitmap over that rectangle at partial opacity. Drawing
 * waits until setCameraManager has supplied a manager and both e() and f() return non-null
 * rectangles. setResultBitmap and clearResultBitmap swap the bitmap and request a redraw;
 * clearResultBitmap also recycles the old one. Separately, a collects ResultPoints into a list
 * that is kept short by trimming and is guarded by locking on that list.
 */
package viewfinder.zxing;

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

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.h;
import com.mobile.qrcodereader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It draws rounded corner marks
 * at the four corners of the framing rectangle and, if set, the result bitmap inside it.
 */
public final class ViewfinderView extends h {

  private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
  private CameraManager cameraManager;
  private final Paint paint;
  private Bitmap resultBitmap;
  private final int maskColor;
  private final int resultViewColor;
  private final int laserColor;
  private final int cornersColor;
  private final int linesColor;
  private int alphaIndex;
  /**
   * Holds points added through a; it is locked on itself there and cut back to the newest 10
   * whenever it grows past 20.
   */
  private List<ResultPoint> possibleResultPoints;
  private List<ResultPoint> lastPossibleResultPoints;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Initialize these once for performance rather than calling them every time in onDraw().
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Resources resources = getResources();
    maskColor = resources.getColor(com.mobile.qrcodereader.R.color.viewfinder_mask);
    resultViewColor = resources.getColor(com.mobile.qrcodereader.R.color.result_view);
    laserColor = resources.getColor(com.mobile.qrcodereader.R.color.viewfinder_laser);
    cornersColor = resources.getColor(com.mobile.qrcodereader.R.color.corners);
    linesColor = resources.getColor(com.mobile.qrcodereader.R.color.lines_color);
    alphaIndex = 0;
    possibleResultPoints = new ArrayList<>(5);
    lastPossibleResultPoints = null;
  }



	// Builds the L-shaped top-left corner mark; the other corners are rotated copies.
	Path buildCornerPath(int width, Point origin, float length, float halfWidth, float radiusBig, float radius){
  	Path path = new Path();
  	PointF points[] = {
  			new PointF(origin.x+length+halfWidth, origin.y-halfWidth), new PointF(origin.x-halfWidth, origin.y-halfWidth), 

  			new PointF(origin.x-halfWidth, origin.y+length+halfWidth), new PointF(origin.x+halfWidth, origin.y+halfWidth+length), 
  			new PointF(origin.x+halfWidth, origin.y+halfWidth), new PointF(origin.x+length+halfWidth, origin.y+halfWidth)};
	
		// The outline runs from p0 along the outer edge to p1, down the outer side, across the
		// vertical arm's end, up the inner side and out along the inner edge; each vertex is
		// rounded by a cubic whose control points are the current point and the vertex itself.
		path.moveTo(points[0].x-radius, points[0].y);
		path.lineTo(points[1].x + radiusBig, points[1].y);
		path.cubicTo(points[1].x + radiusBig, points[1].y, points[1].x, points[1].y, points[1].x, points[1].y+radiusBig);
		
		path.lineTo(points[2].x, points[2].y-radius);
		path.cubicTo(points[2].x, points[2].y-radius, points[2].x, points[2].y, points[2].x+radius, points[2].y);

		path.lineTo(points[3].x-radius, points[3].y);
		path.cubicTo(points[3].x-radius, points[3].y, points[3].x, points[3].y, points[3].x, points[3].y-radius);
		
		path.lineTo(points[4].x, points[4].y+radius);
		path.cubicTo(points[4].x, points[4].y + radius, points[4].x, points[4].y, points[4].x+radius, points[4].y);

		path.lineTo(points[5].x-radius, points[5].y);
		path.cubicTo(points[5].x-radius, points[5].y, points[5].x, points[5].y, points[5].x, points[5].y-radius);

		path.lineTo(points[0].x, points[0].y+radius);
		path.cubicTo(points[0].x, points[0].y+radius, points[0].x, points[0].y, points[0].x-radius, points[0].y);
		
		path.close();
		
		return path;
	}


  public void clearResultBitmap() {
	    // The field is cleared before recycling so the redraw queued by invalidate finds null and
	    // skips the bitmap branch instead of drawing a recycled bitmap.
	    Bitmap tmpResultBitmap = resultBitmap;
	    resultBitmap = null;
	    if ( tmpResultBitmap != null) {
	    	tmpResultBitmap.recycle();
	    }
	    invalidate();
  }

  /**
   * Sets a bitmap to draw semi-transparently over the scanning rectangle.
   *
   * @param barcode An image of the decoded barcode.
   */
  public void setResultBitmap(Bitmap barcode) {
    // The bitmap appears on the next onDraw, which invalidate schedules.
    this.resultBitmap = barcode;
    invalidate();
  }

  @Override
  public void a(ResultPoint point) {
    // Locking the list object itself keeps each add-and-trim from interleaving with another call
    // to a.
    List<ResultPoint> points = possibleResultPoints;
    synchronized (points) {
      points.add(point);
      int size = points.size();
      // On the 21st point, size - 10 is 11, so the oldest 11 are cleared and the 10 newest remain;
      // the list then grows back to 20 before the next trim.
      if (size > 20) {
        // trim it
        points.subList(0, size - 10).clear();
      }
    }
  }

  @SuppressLint("DrawAllocation")
  @Override
  public void onDraw(Canvas canvas) {
    if (cameraManager == null) {
      return; // not ready yet, early draw before done configuring
    }
    Rect frame = cameraManager.e();
    Rect previewFrame = cameraManager.f();
    // Drawing depends on both rectangles; if either is null, nothing is drawn this pass.
    if (frame == null || previewFrame == null) {
      return;
    }
    canvas.getWidth();
    canvas.getHeight();

      // getDimension gives pixel values, the same units as frame's coordinates.
      final float corner_width = getResources().getDimension(R.dimen.scan_corner_width);
      final float corner_length = getResources().getDimension(R.dimen.scan_corner_length);
      final float corner_radius = getResources().getDimension(R.dimen.scan_corner_radius);
      final float corner_radius_big = getResources().getDimension(R.dimen.scan_corner_radius_big);
    
      paint.setColor(cornersColor);

      paint.setColor(cornersColor);
      // Passing half of corner_width makes each arm straddle the frame's edge.
      Path path = buildCornerPath(0, new Point(frame.left, frame.top), 
    		  corner_length, corner_width / 2.0f, corner_radius_big, corner_radius);
      paint.setStyle(Paint.Style.FILL);
      CornerPathEffect cornerEffect = new CornerPathEffect(corner_radius);
      paint.setPathEffect(cornerEffect);
      canvas.drawPath(path, paint);

      
      RectF bound = new RectF();
      path.computeBounds(bound, true);
      
      Matrix matrix = new Matrix();
      matrix.postRotate(270, bound.centerX(), bound.centerY() );
      // The path's bounds are a square from frame.top - halfWidth to frame.top + length +
      // halfWidth, so after rotating about its center only this shift moves it. With top 100,
      // bottom 300, length 40 and halfWidth 4, the shift is 160 and the box moves from 96..144 to
      // 256..304, its outer edge halfWidth below the bottom edge.
      matrix.postTranslate(0, frame.bottom - frame.top - corner_length);
      
      Path newPath = new Path(path);
      newPath.transform(matrix);
      canvas.drawPath(newPath, paint);
      
      
      matrix = new Matrix();
      matrix.postRotate(180, bound.centerX(), bound.centerY() );
      // Turned 180 degrees the arms point left and up; both shifts carry the mark to the
      // bottom-right.
      matrix.postTranslate(frame.right - frame.left - corner_length,  frame.bottom - frame.top - corner_length);
      
      newPath = new Path(path);
      newPath.transform(matrix);
      canvas.drawPath(newPath, paint);
      
      

      
      matrix = new Matrix();
      matrix.postRotate(90, bound.centerX(), bound.centerY() );
      // Turned 90 degrees the arms point down and left; only the horizontal shift is needed for
      // the top-right.
      matrix.postTranslate(frame.right - frame.left - corner_length, 0);
      
      newPath = new Path(path);
      newPath.transform(matrix);
      canvas.drawPath(newPath, paint);
      
      if (resultBitmap != null) {
          // Draw the result bitmap semi-transparently over the scanning rectangle
          paint.setAlpha(160);
          canvas.drawBitmap(resultBitmap, null, frame, paint);
      }
  }


  @Override
  public void setCameraManager(CameraManager cameraManager) {
    // No redraw is requested; the manager is picked up by the next onDraw.
    this.cameraManager = cameraManager;
  }
}
