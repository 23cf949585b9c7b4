/*
 * Crops the detected barcode out of a copied YUV frame on a background thread and delivers it on
 * the main thread. doInBackground reads ten positional arguments, converts the planes to an
 * upright bitmap and pads a square around the barcode bounds. It scales that square down by at
 * least 0.7 and passes it, with the barcode and timestamp, to the weakly held listener. Any
 * failure returns null, and null is delivered to no one.
 */
package vision;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.RequiresApi;

import barcode2.Barcode;
import app.luminance.YuvPixelBuffer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class FrameProcessTask extends AsyncTask<Object, Void, FrameResult> {
    /**
     * A weak reference, so a pending task does not keep the listener alive.
     */
    WeakReference<FrameResultListener> listenerRef;

    public FrameProcessTask(FrameResultListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Builds the bitmap through NV21 and JPEG. If that gives null, it builds one from the Y
     * plane's backing array through YuvPixelBuffer and rotates it to match.
     */
    private FrameResult processFrame(int imageWidth, int imageHeight, int rotation, ByteBuffer[] images,
                                     FrameMetadata frameMetadata, Rect bounds, int[] pixelStrides, int[] rowStrides,
                                     Barcode barcode, long ts) {
        Bitmap bitmap =
                Nv21Converter.convertToBitmap(
                        imageWidth,
                        imageHeight,
                        rotation,
                        images,
                        frameMetadata,
                        pixelStrides,
                        rowStrides);
        if (bitmap == null) {
            YuvPixelBuffer imagePixelBuffer =
                    new YuvPixelBuffer(images[0].array(),
                            imageWidth, imageHeight, 0, 0,
                            imageWidth, imageHeight, false, 1);
            int[] tmp = imagePixelBuffer.renderThumbnail();
            int width = imagePixelBuffer.getWidth();
            Bitmap bm = Bitmap.createBitmap(tmp, 0, width, width,
                    imagePixelBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap = Nv21Converter.rotateAndFlip(bm, rotation, false, false);
        }
        if (bounds != null && bitmap != null) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // make the bounds square
            if (bounds.width() > bounds.height()) {
                float delta = (bounds.width() - bounds.height()) / 2F;
                bounds.top -= delta;
                bounds.bottom += delta;
            } else if (bounds.width() < bounds.height()) {
                float delta = (bounds.height() - bounds.width()) / 2F;
                bounds.left -= delta;
                bounds.right += delta;
            }
            float pad = 0.28F;
            // Adds 28% of the side to each edge, so a 200 box grows to 312 before being clamped to
            // the bitmap.
            float deltaX = bounds.width() * pad;
            float deltaY = bounds.height() * pad;
            bounds.left -= deltaX;
            bounds.right += deltaX;
            bounds.top -= deltaY;
            bounds.bottom += deltaY;
            if (bounds.left < 0) bounds.left = 0;
            if (bounds.right > width) bounds.right = width;
            if (bounds.top < 0) bounds.top = 0;
            if (bounds.bottom > height) bounds.bottom = height;
            // The factor is 768 divided by the side, capped at 0.7. A 312 side gives 0.7 and a
            // 2000 side gives 0.384. The 0.1 floor avoids dividing by zero.
            final float targetSize = 768;
            Matrix matrix = new Matrix();
            float scalingFactorX = Math.min(targetSize / Math.max(bounds.width(), 0.1F), 0.7F);
            float scalingFactorY = Math.min(targetSize / Math.max(bounds.height(), 0.1F), 0.7F);
            matrix.postScale(scalingFactorX, scalingFactorY);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap,
                    (int) (bounds.centerX() - bounds.width() * 0.5F),
                    (int) (bounds.centerY() - bounds.height() * 0.5F),
                    bounds.width(), bounds.height(), matrix, false);
            // The full frame is no longer needed once the crop exists.
            bitmap.recycle();
            bitmap = newBitmap;
        }
        // Resets the position and limit of the copied plane buffers.
        clearBuffers(images);

        return new FrameResult(barcode, bitmap, ts);
    }

    void clearBuffers(ByteBuffer[] images) {
        for (ByteBuffer image : images)
            image.clear();
    }

    @Override
    protected FrameResult doInBackground(Object... args) {
        ByteBuffer[] images = null;
        try {
            Integer width = (Integer) args[0];
            Integer height = (Integer) args[1];
            Integer rotation = (Integer) args[2];
            images = (ByteBuffer[]) args[3];
            Rect bounds = (Rect) args[4];
            FrameMetadata metadata = (FrameMetadata) args[5];
            int[] pixelStrides = (int[]) (args[6]);
            int[] rowStrides = (int[]) (args[7]);
            Barcode barcodeResult = (Barcode) args[8];
            Long timestamp = (Long) args[9];
            return processFrame(width, height, rotation, images, metadata,
                    bounds, pixelStrides, rowStrides, barcodeResult, timestamp);
        } catch (Throwable t) {
            if (images != null) {
                try {
                    clearBuffers(images);
                } catch (Throwable th) {
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(FrameResult frameResult) {
        if (frameResult == null || frameResult.bitmap == null)
            return;
        if (listenerRef != null) {
            try {
                FrameResultListener listener = listenerRef.get();
                if (listener != null)
                    listener.onFrameProcessed(frameResult.barcode, frameResult.bitmap, frameResult.timestamp);
            } catch (Throwable th) {
            }
        }
    }
}
