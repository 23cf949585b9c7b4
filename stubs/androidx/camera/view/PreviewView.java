/*
 * Stand-in for CameraX's PreviewView: shows the picture in front of the stand-in camera.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class PreviewView extends FrameLayout {
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(CameraController controller) {
        removeAllViews();
        if (controller.picture != null) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(controller.picture);
            addView(image);
        }
    }
}
