/*
 * Stand-in for CameraX's ImageProxy: one camera frame.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    int getFormat();

    int getWidth();

    int getHeight();

    @Override
    void close();
}
