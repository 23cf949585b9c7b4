/*
 * Hosts camera preview views as a ViewGroup: it fits its children to an aspect-preserving size
 * inside its own bounds and tracks the preview surface's lifetime through the SurfaceHolder
 * callbacks. A camera start is attempted both when the surface is created and on every layout
 * pass. Permission and other failures are logged rather than thrown. Measurement can grow one side
 * so that a set aspect ratio is kept.
 */
package com.prilano.barcodeapp.ui.camera;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresPermission;

public class CameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback {

	private Context context;
	private SurfaceView surfaceView;
	boolean active = false;
	/**
	 * Width-to-height ratio used by onMeasure; zero means the measure spec sizes are taken
	 * unchanged.
	 */
	private float aspectRatio = 0f;

	private boolean cameraReady;
	private boolean surfaceReady;

	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		cameraReady = false;
		surfaceReady = false;
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView);
	}

	@RequiresPermission(Manifest.permission.CAMERA)
	private void startCameraSource() {
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}


	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		// Catching Throwable keeps any start failure from escaping into the surface callback.
		try {
			startCameraSource();
		} catch (SecurityException se) {
			Log.e("CameraSourcePreview", "Do not have permission to start the camera", se);
		} catch (Throwable t) {
			Log.e("CameraSourcePreview", "Could not start camera source.", t);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		surfaceReady = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int previewWidth = getMeasuredWidth();
		int previewHeight = getMeasuredHeight();
		int layWidth = r - l;
		int layHeight = b - t;
		int finalWidth, finalHeight;

		// The measured size is first scaled to the layout width. For example, measured 1080x1920
		// in a 1080x1800 layout gives 1920, which overflows, so the height becomes 1800 and the
		// width 1800/1920*1080 = 1012.
		int scaledHeight = (int) (layWidth / (float) previewWidth * previewHeight);
		if (scaledHeight > layHeight) {
			finalHeight = layHeight;
			finalWidth = (int) (layHeight / (float) previewHeight * previewWidth);
		} else {
			finalWidth = layWidth;
			finalHeight = scaledHeight;
		}

		// Scale child views accordingly
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			// Every child is pinned to the top-left and gets the same fitted size.
			child.layout(0, 0, finalWidth, finalHeight);
		}
		// Try to start camera preview
		try {
			startCameraSource();
		} catch (SecurityException se) {
			Log.e("CameraSourcePreview", "Do not have permission to start the camera", se);
		} catch (Throwable th) {
			Log.e("CameraSourcePreview", "Could not start camera source.", th);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (this.aspectRatio == 0f) {
			setMeasuredDimension(width, height);
		} else {

			// Performs camera alignment
			int newWidth;
			int newHeight;
			// In portrait the ratio is inverted, so it always expresses the view's width over its
			// height.
			float actualRatio = width > height ? this.aspectRatio : 1 / this.aspectRatio;

			// The short side is grown, never shrunk, so the result covers the spec area. For
			// example, ratio 4/3 in a 1080x1920 spec becomes 0.75; 1080 < 1440, so the size set is
			// 1440x1920.
			if (width < height * actualRatio) {
				newHeight = height;
				newWidth = (int) (height * actualRatio);
			} else {
				newWidth = width;
				newHeight = (int) (width / actualRatio);
			}

			Log.d("CameraSourcePreview", "Measured dimensions set: " + newWidth + " x " + newHeight);
			this.setMeasuredDimension(newWidth, newHeight);
		}

	}
}
