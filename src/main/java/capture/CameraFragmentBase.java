/*
 * A camera screen: the host sets its three listeners and drives camera, analysis and torch.
 */
package capture;

import androidx.fragment.app.Fragment;

import vision.FrameResultListener;
import vision.ScanResultListener;

public abstract class CameraFragmentBase extends Fragment {
    public interface CameraStateListener {
        void onCameraInitialized(boolean success);
    }

    public CameraStateListener cameraStateListener;
    public ScanResultListener barcodeListener;
    public FrameResultListener frameResultListener;

    public abstract String getFragmentTag();

    public abstract void toggleCamera();

    public abstract void setAnalysisPaused(boolean paused);

    /** Returns whether the torch is on afterwards. */
    public abstract boolean toggleTorch();
}
