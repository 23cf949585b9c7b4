/*
 * A camera screen: it takes its three listeners from the host it is attached to, which drives
 * camera, analysis and torch.
 */
package capture;

import android.content.Context;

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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraStateListener) {
            cameraStateListener = (CameraStateListener) context;
        }
        if (context instanceof ScanResultListener) {
            barcodeListener = (ScanResultListener) context;
        }
        if (context instanceof FrameResultListener) {
            frameResultListener = (FrameResultListener) context;
        }
    }

    public abstract String getFragmentTag();

    public abstract void toggleCamera();

    public abstract void setAnalysisPaused(boolean paused);

    /** Returns whether the torch is on afterwards. */
    public abstract boolean toggleTorch();
}
