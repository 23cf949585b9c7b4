/*
 * Stand-in for CameraX's LifecycleCameraController: the camera bound to a lifecycle owner.
 */
package androidx.camera.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

public final class LifecycleCameraController extends CameraController {
    public LifecycleCameraController(Context context) {
        super(context);
    }

    public void bindToLifecycle(LifecycleOwner owner) {
        bound = true;
    }

    public void unbind() {
        bound = false;
    }
}
