/*
 * Draws four rounded L-shaped corner brackets at the corners of a framing rectangle taken from a
 * FramingRectProvider passed in through setCameraRectangle. buildCornerPath outlines the top-left
 * bracket once. onDraw draws that outline, then draws copies rotated about the bracket's own
 * center and shifted by the frame's width and height into the other three corners. Nothing is
 * drawn until a provider is set and it returns both the screen and preview rectangles. Colors are
 * read once in the constructor, while bracket sizes are read from dimension resources on every
 * draw.
 */
package com.prilano.barcodeapp.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
import android.view.View;

import com.mobile.qrcodereader.R;

import framing.FramingRectProvider;

/**
 * This view is overlaid on top of the camera preview. It draws the rounded corners of the
 * framing rectangle.
 */
public final class ViewfinderView extends View {

	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int laserColor;
	private final int cornerColor;
	private final int linesColor;

	/**
	 * Also reachable directly from the same package; while it is null, onDraw draws nothing.
	 */
	FramingRectProvider cameraRectangle;
	private int scanState;


	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		cornerColor = resources.getColor(R.color.corners);
		linesColor = resources.getColor(R.color.lines_color);
		scanState = 0;
	}

	/**
	 * Builds a closed outline of one bracket. The six points trace the outer and inner edges of an
	 * L that is 2*dStroke thick, with arms reaching dSide past cornerPoint, starting at the tip of
	 * the horizontal arm. Each sharp vertex is rounded by a cubic whose two control points both
	 * sit on that vertex; the outer corner uses bigR and all others use smallR. For example, point
	 * (100,100), dSide 40 and dStroke 4 give outer corner (96,96), inner corner (104,104) and arm
	 * tips at x=144 and y=144.
	 */
	Path buildCornerPath(int corner, Point cornerPoint, float dSide, float dStroke, float bigR, float smallR) {
		Path cornerPath = new Path();

		PointF[] start = new PointF[6];
		start[0] = new PointF(cornerPoint.x + dSide + dStroke, cornerPoint.y - dStroke);
		start[1] = new PointF(cornerPoint.x - dStroke, cornerPoint.y - dStroke);
		start[2] = new PointF(cornerPoint.x - dStroke, cornerPoint.y + dStroke + dSide);
		start[3] = new PointF(cornerPoint.x + dStroke, cornerPoint.y + dStroke + dSide);
		start[4] = new PointF(cornerPoint.x + dStroke, cornerPoint.y + dStroke);
		start[5] = new PointF(cornerPoint.x + dSide + dStroke, cornerPoint.y + dStroke);

		cornerPath.moveTo(start[0].x - smallR, start[0].y);
		cornerPath.lineTo(start[1].x + bigR, start[1].y);
		cornerPath.cubicTo(start[1].x + bigR, start[1].y, start[1].x, start[1].y, start[1].x, start[1].y + bigR);
		cornerPath.lineTo(start[2].x, start[2].y - smallR);
		cornerPath.cubicTo(start[2].x, start[2].y - smallR, start[2].x, start[2].y, start[2].x + smallR, start[2].y);
		cornerPath.lineTo(start[3].x - smallR, start[3].y);
		cornerPath.cubicTo(start[3].x - smallR, start[3].y, start[3].x, start[3].y, start[3].x, start[3].y - smallR);
		cornerPath.lineTo(start[4].x, start[4].y + smallR);
		cornerPath.cubicTo(start[4].x, start[4].y + smallR, start[4].x, start[4].y, start[4].x + smallR, start[4].y);
		cornerPath.lineTo(start[5].x - smallR, start[5].y);
		cornerPath.cubicTo(start[5].x - smallR, start[5].y, start[5].x, start[5].y, start[5].x, start[5].y - smallR);
		cornerPath.lineTo(start[0].x, start[0].y + smallR);
		cornerPath.cubicTo(start[0].x, start[0].y + smallR, start[0].x, start[0].y, start[0].x - smallR, start[0].y);
		cornerPath.close();

		return cornerPath;
	}

	public FramingRectProvider getCameraRectangle() {
		return cameraRectangle;
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		if (cameraRectangle == null) {
			return; // not ready yet, early draw before done configuring
		}
		// Get framing rectangles
		Rect frame = cameraRectangle.getFramingRect();
		Rect framePreview = cameraRectangle.getFramingRectInPreview();


		if (frame == null || framePreview == null){
			return;
		}
		int width = canvas.getWidth();

		int height = canvas.getHeight();

		float dSide = getResources().getDimension(R.dimen.scan_corner_width);
		float dEndLine = getResources().getDimension(R.dimen.scan_corner_length);
		float rCorner = getResources().getDimension(R.dimen.scan_corner_radius);
		float rSquircle = getResources().getDimension(R.dimen.scan_corner_radius_big);

		RectF rectF;
		Path cornerPath;
		Matrix matrix;
		int cornerCount = 0;
		paint.setColor(cornerColor);
		// dEndLine is passed as the arm length and half the width resource as dStroke, so the bar
		// straddles the frame edge and is scan_corner_width thick.
		cornerPath = buildCornerPath(cornerCount,new Point(frame.left, frame.top), dEndLine, dSide / 2, rSquircle, rCorner);
		paint.setStyle(Paint.Style.FILL);
		CornerPathEffect effect = new CornerPathEffect(rCorner);
		// CornerPathEffect further softens the joins with radius rCorner; these paint settings
		// carry over to all four corners.
		paint.setPathEffect(effect);
		canvas.drawPath(cornerPath, paint);

		rectF = new RectF();
		// The bracket's bounds are square (arm length plus the full bar width on each side), so a
		// copy rotated about their center stays inside the same square before it is shifted.
		cornerPath.computeBounds(rectF, true);

		matrix = new Matrix();
		matrix.postRotate(270f, rectF.centerX(), rectF.centerY());
		// A 270-degree turn makes the bracket open up and to the right. Shifting it down by the
		// frame height minus dEndLine places it at the bottom-left; for example, a 600-pixel-tall
		// frame with 40-pixel arms moves it 560 pixels.
		matrix.postTranslate(0, (frame.bottom - frame.top) - dEndLine);
		Path o1 = new Path(cornerPath);
		o1.transform(matrix);
		canvas.drawPath(o1, paint);

		matrix = new Matrix();
		matrix.postRotate(180f, rectF.centerX(), rectF.centerY());
		// A 180-degree turn gives the bottom-right bracket, moved across by the width minus
		// dEndLine and down by the height minus dEndLine.
		matrix.postTranslate((frame.right - frame.left) - dEndLine,
				(frame.bottom - frame.top) - dEndLine);
		Path o2 = new Path(cornerPath);
		o2.transform(matrix);
		canvas.drawPath(o2, paint);

		matrix = new Matrix();
		matrix.postRotate(90f, rectF.centerX(), rectF.centerY());
		// A 90-degree turn gives the top-right bracket, which needs only a horizontal shift.
		matrix.postTranslate((frame.right - frame.left) - dEndLine, 0);
		Path o3 = new Path(cornerPath);
		o3.transform(matrix);
		canvas.drawPath(o3, paint);
	}

	public void setCameraRectangle(FramingRectProvider cameraRectangle) {
		this.cameraRectangle = cameraRectangle;
	}
}
