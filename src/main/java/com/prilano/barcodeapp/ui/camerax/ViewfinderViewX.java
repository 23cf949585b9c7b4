/*
 * Draws four rounded corner brackets around the rectangle supplied by a FramingRectCalculator, in
 * the theme's accent color. If no calculator has been set by the first draw, one is built from the
 * view's measured size and the tablet flag. It is kept in the field, so later draws reuse it until
 * setCameraRectangle replaces it. A single bracket outline is built for the top-left corner, and
 * the other three corners are rotated and shifted copies of it.
 */
package com.prilano.barcodeapp.ui.camerax;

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

import util.ArrayUtils;

import vision.FramingRectCalculator;

/**
 * This view is overlaid on top of the camera preview. It draws the rounded corners of the
 * framing rectangle.
 */
public final class ViewfinderViewX extends View {

	private static final int[] alphas = {0, 64, 128, 192, 255, 192, 128, 64};
	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int laserColor;
	private final int accentColor;
	private final int linesColor;

	/**
	 * Created lazily in onDraw from the measured size when still null.
	 */
	FramingRectCalculator cameraRectangle;
	private int scanState;


	// This constructor is used when the class is built from an XML resource.
	public ViewfinderViewX(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		// The corner color comes from the theme's colorAccent attribute, not from a fixed color
		// resource.
		accentColor = ArrayUtils.getThemeColor(context, R.attr.colorAccent);
		linesColor = resources.getColor(R.color.lines_color);
		scanState = 0;
	}

	/**
	 * Outlines one L-shaped bracket as six points around cornerPoint: the outer corner, the inner
	 * corner and both ends of each arm, with the arms reaching dSide beyond the point and the bar
	 * spanning dStroke on either side of it. Every vertex is rounded by a cubic whose control
	 * points coincide at that vertex; bigR is used for the outer corner and smallR elsewhere. For
	 * example, point (50,50), dSide 30 and dStroke 5 give outer corner (45,45), inner corner
	 * (55,55) and arm tips at 85.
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

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		if (cameraRectangle == null) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// The size measured at the first draw fixes the frame; a later size change does not
			// rebuild it.
			cameraRectangle = new FramingRectCalculator(new Point(width, height), getResources().getBoolean(R.bool.isTablet));
		}
		// Get framing rectangle
		Rect frame = cameraRectangle.getFramingRect();


		// Only the screen rectangle is needed here; if it is null, nothing is drawn.
		if (frame == null){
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
		paint.setColor(accentColor);
		// dEndLine becomes the arm length and half the width resource becomes the offset on each
		// side of the frame edge, so the bar is as thick as scan_corner_width.
		cornerPath = buildCornerPath(cornerCount,new Point(frame.left, frame.top), dEndLine, dSide / 2, rSquircle, rCorner);
		paint.setStyle(Paint.Style.FILL);
		CornerPathEffect effect = new CornerPathEffect(rCorner);
		paint.setPathEffect(effect);
		canvas.drawPath(cornerPath, paint);

		rectF = new RectF();
		// These bounds form the square about which every copy is rotated, so each copy starts in
		// the top-left position before its shift.
		cornerPath.computeBounds(rectF, true);

		matrix = new Matrix();
		matrix.postRotate(270f, rectF.centerX(), rectF.centerY());
		// A 270-degree turn makes the bracket open upward and to the right; the vertical shift of
		// the frame height minus the arm length moves it to the bottom-left.
		matrix.postTranslate(0, (frame.bottom - frame.top) - dEndLine);
		Path bottomLeft = new Path(cornerPath);
		bottomLeft.transform(matrix);
		canvas.drawPath(bottomLeft, paint);

		matrix = new Matrix();
		matrix.postRotate(180f, rectF.centerX(), rectF.centerY());
		// For the bottom-right copy, a 500x600 frame with 40-pixel arms is shifted by 460 across
		// and 560 down after the half turn.
		matrix.postTranslate((frame.right - frame.left) - dEndLine,
				(frame.bottom - frame.top) - dEndLine);
		Path bottomRight = new Path(cornerPath);
		bottomRight.transform(matrix);
		canvas.drawPath(bottomRight, paint);

		matrix = new Matrix();
		matrix.postRotate(90f, rectF.centerX(), rectF.centerY());
		// The quarter turn gives the top-right bracket, shifted only horizontally.
		matrix.postTranslate((frame.right - frame.left) - dEndLine, 0);
		Path topRight = new Path(cornerPath);
		topRight.transform(matrix);
		canvas.drawPath(topRight, paint);
	}

	public void setCameraRectangle(FramingRectCalculator cameraRectangle) {
		this.cameraRectangle = cameraRectangle;
	}
}
