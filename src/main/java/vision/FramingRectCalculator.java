/*
 * Computes a centered square framing rectangle from the screen resolution and caches it. The first
 * successful getFramingRect call fixes the result for the life of the object.
 */
package vision;

import android.graphics.Point;
import android.graphics.Rect;

public class FramingRectCalculator {
	Point screenResolution;
	private Rect framingRect;

	private int lastWidth;
	private int lastHeight;
	boolean landscape;
	public boolean initialized = false;

	public FramingRectCalculator(Point screenResolution, boolean landscape) {
		this.screenResolution = screenResolution;
		this.landscape = landscape;

		reset();
	}

	/**
	 * Scales one side to 6/8 of its length in portrait or 7.8/8 in landscape, truncated to int.
	 */
	private static int scaleDimension(int x, boolean landscape) {
		return (int)((landscape ? 7.8f : 6f) * x / 8f);
	}

	/**
	 * Example in portrait at 1080x1920: the sides scale to 810 and 1440, so the square side is
	 * 810. The offsets are 135 and 555, giving Rect(135, 555, 945, 1365). A null resolution
	 * returns null without caching anything.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (screenResolution == null) {
				return null;
			}

			int width = scaleDimension(screenResolution.x, landscape);
			int height = scaleDimension(screenResolution.y, landscape);
			// the frame is a square with the smaller of the two scaled sides
			if(width >= height) width = height;

			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - width) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + width);
		}

		return framingRect;
	}

	/**
	 * The constructor's own call sets initialized, so every later call returns at once. reset
	 * never clears the cached framingRect.
	 */
	public void reset() {
		if(!initialized) {
			initialized = true;
		} else return;

		if (lastWidth > 0 && lastHeight > 0) {
			lastWidth = 0;
			lastHeight = 0;
		}

	}
}
