/*
 * Stand-in for CameraX's CameraController (CameraX is not served): a camera with no device. The
 * picture in front of it is the image file that the system property "camera.picture" names; it
 * reaches the analyzer as one YUV_420_888 frame when an analyzer is set, and analyzePicture hands
 * it any other picture the same way. Zoom runs from 1x to 4x; the lenses are the ones the
 * package manager reports.
 */
package androidx.camera.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public abstract class CameraController {
    public static final class OutputSize {
        public OutputSize(Size size) {
        }
    }

    final Context context;
    final Bitmap picture;
    boolean bound;
    private Executor executor;
    private ImageAnalysis.Analyzer analyzer;
    private final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(zoomState(1f));

    CameraController(Context context) {
        this.context = context;
        String path = System.getProperty("camera.picture");
        picture = path == null ? null : BitmapFactory.decodeFile(path);
    }

    public void setImageAnalysisBackpressureStrategy(int strategy) {
    }

    public void setImageAnalysisTargetSize(OutputSize size) {
    }

    public void setImageAnalysisAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        if (picture != null) {
            analyzePicture(picture, 0);
        }
    }

    /**
     * The selector is ignored in this stub, whereas CameraX rebinds to the camera that the
     * selector picks.
     */
    public void setCameraSelector(CameraSelector selector) {
    }

    public boolean hasCamera(CameraSelector selector) {
        return context.getPackageManager().hasSystemFeature(selector.lensFacing == 1
                ? PackageManager.FEATURE_CAMERA : PackageManager.FEATURE_CAMERA_FRONT);
    }

    public void setPinchToZoomEnabled(boolean enabled) {
    }

    public void setTapToFocusEnabled(boolean enabled) {
    }

    /**
     * Does nothing in this stub, whereas CameraX switches the torch of the bound camera and
     * returns a future.
     */
    public void enableTorch(boolean on) {
    }

    public LiveData<ZoomState> getZoomState() {
        return zoom;
    }

    public void setZoomRatio(float ratio) {
        // The range is fixed here at 1x to 4x and out-of-range ratios are clamped, whereas CameraX
        // takes the range from the bound camera.
        zoom.setValue(zoomState(Math.max(1f, Math.min(4f, ratio))));
    }

    private static ZoomState zoomState(float ratio) {
        return new ZoomState() {
            @Override
            public float getZoomRatio() {
                return ratio;
            }

            @Override
            public float getMinZoomRatio() {
                return 1f;
            }

            @Override
            public float getMaxZoomRatio() {
                return 4f;
            }
        };
    }

    /** Hands the picture to the analyzer, on its executor, as a camera frame. */
    public void analyzePicture(Bitmap picture, int rotationDegrees) {
        if (analyzer == null || !bound) {
            return;
        }
        Image frame = yuvFrame(picture);
        ImageInfo info = () -> rotationDegrees;
        ImageProxy proxy = new ImageProxy() {
            @Override
            public Image getImage() {
                return frame;
            }

            @Override
            public ImageInfo getImageInfo() {
                return info;
            }

            @Override
            public int getFormat() {
                return frame.getFormat();
            }

            @Override
            public int getWidth() {
                return frame.getWidth();
            }

            @Override
            public int getHeight() {
                return frame.getHeight();
            }

            // Closing frees nothing here, unlike CameraX, where closing an ImageProxy releases the
            // frame back to the camera.
            @Override
            public void close() {
            }
        };
        ImageAnalysis.Analyzer target = analyzer;
        executor.execute(() -> target.analyze(proxy));
    }

    /** Converts the picture (cut to even sides) to planar YUV 4:2:0 with BT.601 weights. */
    static Image yuvFrame(Bitmap picture) {
        int width = picture.getWidth() & ~1;
        int height = picture.getHeight() & ~1;
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] y = new byte[width * height];
        byte[] u = new byte[width * height / 4];
        byte[] v = new byte[width * height / 4];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int color = argb[row * width + col];
                int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
                y[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (row % 2 == 0 && col % 2 == 0) {
                    int chroma = row / 2 * (width / 2) + col / 2;
                    u[chroma] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    v[chroma] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        Image.Plane[] planes = {plane(y, width), plane(u, width / 2), plane(v, width / 2)};
        return new Image() {
            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Image.Plane[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
            }
        };
    }

    private static Image.Plane plane(byte[] data, int rowStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(data);
            }
        };
    }
}
