/*
 * Shows a CameraX preview, scans its frames for barcodes and hands each accepted barcode, with a
 * cropped picture of it, to the listeners inherited from the base class. Once the camera
 * permission is granted, bindCameraUseCases builds a LifecycleCameraController whose analyzer runs
 * on a single-thread executor. It reports the first detected barcode to barcodeListener and, when
 * that is accepted, starts a FrameProcessTask on copies of the frame's YUV planes. After a frame
 * is accepted, later frames are dropped until analysis is paused. Zoom moves both ways between the
 * seek bar, the two zoom icons and the camera's zoom state, with ignoredZoomUpdates keeping the
 * two in step.
 */
package vision;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ZoomState;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.barcodeapp.ui.camerax.ViewfinderViewX;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.barhopper.BarhopperV3;
import com.mobile.qrcodereader.R;

import app.settings.AnalyticsHelper;
import barcode2.Barcode;
import capture.CameraFragmentBase;
import util.ArrayUtils;
import common.PreferenceUtil;
import util.ResultHost;
import app.barcode.BarcodeDetectorApi;
import app.barcode.DetectorFactory;
import app.input.InputImage;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera fragment built on CameraX: previews, analyses frames for barcodes and controls zoom and torch.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CameraXFragment extends CameraFragmentBase {

    ViewfinderViewX viewfinder;
    PreviewView previewView;
    LifecycleCameraController cameraController;
    View rootView;
    private ResultHost hostListener;
    SeekBar zoomSeekBar;
    SharedPreferences prefs;
    public static final String logTag = CameraXFragment.class.getName();
    boolean touchToFocus = true;
    boolean cameraFailed = false;
    /**
     * Set once barcodeListener accepts a frame. While it is set and analysis is not paused, the
     * analyzer closes each new frame without detecting.
     */
    private boolean frameAccepted = false;
    boolean torchOn = false;
    /**
     * Index 0 is the zoom-out icon and index 1 the zoom-in icon; both are filled in onCreateView.
     */
    ImageView[] zoomIcons = new ImageView[2];
    // -1 for the back camera, 1 for the front camera
    int lensFacing = -1;
    /**
     * Written by setAnalysisPaused and read on the analysis thread and in detector callbacks.
     */
    boolean analysisPaused;
    /**
     * Replaced on each bind; the one it replaces is shut down first.
     */
    ExecutorService analysisExecutor;
    /**
     * zoomProgress is the last seek bar position set by the user or the icons. ignoredZoomUpdates
     * counts zoom changes made here, so that the zoom state updates they cause do not overwrite
     * zoomProgress.
     */
    int zoomProgress, ignoredZoomUpdates = 0;

    /**
     * Binds the camera and reports the outcome to cameraStateListener. On any failure it unbinds
     * whatever was bound, marks cameraFailed, logs an analytics event and reports false.
     */
    @SuppressLint("InlinedApi")
    private void initCamera() {
        try {
            bindCameraUseCases();
            cameraFailed = false;
            if (cameraStateListener != null)
                cameraStateListener.onCameraInitialized(true);
        } catch (Throwable th) {
            try {
                // Errors while unbinding are ignored, so that the failure is still reported.
                unbindCamera();
            } catch (Throwable th1) {
            }
            cameraFailed = true;
            AnalyticsHelper.getInstance().logEventParams("error_loading_mobile_vision_1",
                    "cause", "unknown!");
            if (cameraStateListener != null)
                cameraStateListener.onCameraInitialized(false);
        }
    }

    SeekBar.OnSeekBarChangeListener zoomListener = new SeekBar.OnSeekBarChangeListener() {
        // Only acts on user drags once the preview and controller exist. A drag to 40 passes
        // 40/100, which sets the zoom to 40% of the way from the usable minimum to the maximum.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // setProgress calls made from code arrive with fromUser false and stop here, so
                // that zoom state updates do not feed back into the camera.
                if (!isReady() || !fromUser)
                    return;
                // The zoom change this causes comes back through onZoomStateChanged, which uses
                // the count to skip replacing zoomProgress.
                ignoredZoomUpdates++;
                zoomProgress = progress;
                setZoomProgress(progress, 100);
            } catch (Throwable th) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AnalyticsHelper.getInstance().logEventParams("zoom", "type", "drag_bar");
        }
    };

    public CameraXFragment() {

    }

    public static CameraXFragment newInstance() {
        CameraXFragment fragment = new CameraXFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks for CAMERA with request code 2, which onRequestPermissionsResult checks. If a rationale
     * should be shown, a dialog explains it first.
     */
    private void requestCameraPermission() {
        Log.w(logTag, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // With no rationale needed, the system prompt is shown at once.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            requestPermissions(permissions, 2);
            return;
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions(permissions, 2);
            }
        };
        // the reason is shown first; its OK asks for the permission
        new AlertDialog.Builder(getActivity()).setTitle("Camera").setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, (dialog, id) -> listener.onClick(null)).show();

    }

    /**
     * Replaces any earlier camera binding with a new controller, analyzer and executor, then
     * applies the preferred lens, tap-to-focus and zoom observation. frameAccepted is reset, so
     * scanning starts fresh.
     */
    private void bindCameraUseCases() {
        //handle front/back cameras
        int cFacing = prefs.getInt("g_preferences_preferred_camera", 0);
        // The stored preference 0 maps to -1 (back camera); any other value maps to 1 (front
        // camera).
        lensFacing = cFacing == 0 ? -1 : 1;
        BarhopperV3 vision = new BarhopperV3();
        vision.close();
        // The old controller must be unbound before a new one binds to the same lifecycle.
        unbindCamera();
        frameAccepted = false;

        // Camera controller whose analysis keeps only the latest frame
        cameraController = new LifecycleCameraController(getContext());
        // KEEP_ONLY_LATEST drops older frames while one is still being analysed, so detection
        // never works through a backlog.
        cameraController.setImageAnalysisBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
        // Preferred analysis resolution, derived from the screen size.
        cameraController.setImageAnalysisTargetSize(new CameraController.OutputSize(computeTargetSize()));
        cameraController.bindToLifecycle(getViewLifecycleOwner());
        final BarcodeDetectorApi detector = DetectorFactory.newBuilder();
        // Stops the previous analysis thread, so frames from an earlier binding are not analysed
        // in parallel.
        if (analysisExecutor != null)
            analysisExecutor.shutdown(); // the thread of the camera bound before
        analysisExecutor = Executors.newSingleThreadExecutor();
        cameraController.setImageAnalysisAnalyzer(analysisExecutor, new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(@NonNull ImageProxy imageProxy) {
                Image mediaImage = imageProxy.getImage();
                // Skips frames with no backing Image. Once a frame has been accepted, it also
                // skips every frame while analysis is not paused.
                if (mediaImage == null || frameAccepted && !analysisPaused) {
                    // Each frame must be closed, or no further frames are delivered.
                    imageProxy.close(); // the frame goes back, so the camera can send the next
                    return; // not ready or disallowed
                }
                InputImage image =
                        InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                int format = imageProxy.getFormat();
                int width = imageProxy.getWidth();
                int height = imageProxy.getHeight();
                int rotation = imageProxy.getImageInfo().getRotationDegrees();
                // Detection runs asynchronously. The frame stays open until the complete listener
                // closes it, so the planes can still be read in onSuccess.
                detector.detect(image)
                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                            @Override
                            public void onSuccess(List<Barcode> barcodes) {
                                // Only the first barcode in the list is reported.
                                if (barcodeListener != null && barcodes != null && barcodes.size() > 0) {
                                    Barcode barcode = barcodes.get(0);
                                    long ts = System.currentTimeMillis();
                                    // The listener's return value decides whether this frame
                                    // counts as accepted and whether a crop is made.
                                    boolean result = barcodeListener.onFrame(barcode, null, ts);
                                    try {
                                        // The crop needs three YUV planes, so only YUV_420_888
                                        // frames are processed.
                                        if (result && format == ImageFormat.YUV_420_888 && !analysisPaused) {
                                            Image.Plane[] planes = mediaImage.getPlanes();

                                            FrameMetadata frameMetadata =
                                                    new FrameMetadata.FrameMetadataBuilder()
                                                            .setWidth(width)
                                                            .setHeight(height)
                                                            .setRotation(rotation)
                                                            .build();
                                            FrameProcessTask task = new FrameProcessTask(frameResultListener);
                                            // The ten arguments must stay in this order, because
                                            // FrameProcessTask.doInBackground reads them by
                                            // position. The planes are copied into new heap
                                            // buffers, because the frame is closed when detection
                                            // completes.
                                            task.execute(width, height, rotation,
                                                    new ByteBuffer[]{
                                                            Nv21Converter.copyBuffer(planes[0].getBuffer()),
                                                            Nv21Converter.copyBuffer(planes[1].getBuffer()),
                                                            Nv21Converter.copyBuffer(planes[2].getBuffer())},
                                                    barcode.getBoundingBox(),
                                                    frameMetadata,
                                                    new int[]{planes[0].getPixelStride(), planes[1].getPixelStride(), planes[2].getPixelStride()},
                                                    new int[]{planes[0].getRowStride(), planes[1].getRowStride(), planes[2].getRowStride()},
                                                    barcode, ts);
                                        }
                                        // A paused analysis never sets frameAccepted, so frames
                                        // keep being analysed while paused.
                                        if (result && !analysisPaused)
                                            frameAccepted = true;
                                    } catch (Throwable th) {
                                        // If copying or starting the task fails, the flag is
                                        // cleared so that a later frame can be accepted.
                                        frameAccepted = false;
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Barcode>> task) {
                                // Runs after success or failure, so every analysed frame is
                                // released.
                                mediaImage.close();
                                imageProxy.close();
                            }
                        });
            }
        });
        // The selector is set only for a non-zero preference, which always gives the front camera.
        // Otherwise the controller's default selector stays.
        if (cFacing != 0) {
            CameraSelector selector = lensFacing == -1
                    ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA;
            cameraController.setCameraSelector(selector);
        }
        touchToFocus = prefs.getBoolean("g_preferences_touch_to_focus", true);
        cameraController.setPinchToZoomEnabled(true);
        cameraController.setTapToFocusEnabled(touchToFocus);
        previewView.setController(cameraController);
        // Keeps the seek bar in step with pinch zoom and with zoom ratios set from code.
        cameraController.getZoomState().observe(getViewLifecycleOwner(), this::onZoomStateChanged);
    }

    @Override
    public String getFragmentTag() {
        return logTag;
    }

    @Override
    public void toggleCamera() {
        try {
            if (cameraController == null)
                return;
            if (cameraController.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
                    && cameraController.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
                lensFacing = lensFacing == 1 ? -1 : 1; // toggle between facing.
                CameraSelector cameraSelector = lensFacing != -1
                        ? CameraSelector.DEFAULT_FRONT_CAMERA
                        : CameraSelector.DEFAULT_BACK_CAMERA;
                cameraController.setCameraSelector(cameraSelector);
            }
            cameraController.setImageAnalysisBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
            cameraController.setImageAnalysisTargetSize(new CameraController.OutputSize(computeTargetSize()));
        } catch (Throwable th) {
        }
    }

    @Override
    public void setAnalysisPaused(boolean paused) {
        analysisPaused = paused;
    }

    @Override
    public boolean toggleTorch() {
        try {
            torchOn = !torchOn;
            if (cameraController != null)
                cameraController.enableTorch(torchOn);
        } catch (Throwable th) {
        }
        return torchOn;
    }

    /**
     * Re-reads the tap-to-focus preference on each resume. It also clears resultShown, which needs
     * the host to be a BarcodeCaptureActivity.
     */
    void applyPreferences() {
        ((BarcodeCaptureActivity) getActivity()).resultShown = false;
        touchToFocus = prefs.getBoolean("g_preferences_touch_to_focus", true);
        if (cameraController != null)
            cameraController.setTapToFocusEnabled(touchToFocus);
    }

    void unbindCamera() {
        if (cameraController != null)
            cameraController.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is used only if it implements ResultHost; every use checks it for null.
        if (context instanceof ResultHost) {
            hostListener = (ResultHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camerax, container, false);
        final Activity act = getActivity();
        prefs = PreferenceUtil.getPreferences(act);
        View zoomView = view.findViewById(R.id.zoom_container);
        // Shifts the zoom controls by the host's offset, or by 0 with no host.
        ArrayUtils.applyViewOffset(zoomView, hostListener != null ? hostListener.getViewOffset() : 0);
        zoomSeekBar = view.findViewById(R.id.zoom_seekbar);
        zoomIcons[0] = view.findViewById(R.id.zoomout_icon);
        zoomIcons[1] = view.findViewById(R.id.zoomin_icon);
        rootView = view;

        previewView = rootView.findViewById(R.id.preview);
        viewfinder = view.findViewById(R.id.viewfinder);

        // The camera is bound here only if permission is already held; otherwise binding waits for
        // onRequestPermissionsResult.
        int rc = ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            requestCameraPermission();
        }
        if (hostListener != null)
            hostListener.onFragmentViewCreated(view, null, logTag);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached host.
        hostListener = null;
    }

    @Override
    public void onPause() {
        // Removed here and added back in onResume, so no drags are handled while paused.
        zoomSeekBar.setOnSeekBarChangeListener(null);
        super.onPause();
    }

    /**
     * Starts the camera when the camera permission was granted; otherwise shows a dialog that
     * closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 2 is the code used by requestCameraPermission.
        if (requestCode != 2) {
            Log.d(logTag, "Got unexpected permission result: " + requestCode);
            return;
        }

        // An empty result array counts as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initCamera();
            return;
        }

        Log.e(logTag, "Permission not granted: " +
                "results len = " + grantResults.length +
                " MyResult code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // The dialog's OK closes the activity, since scanning cannot work without the camera.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Camera")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each icon changes the zoom by one seek bar step per touch-down, clamped to the range 0
        // to max. From 0, zoom-out stays at 0.
        zoomIcons[0].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches are still consumed, so moves and releases do not repeat the step.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN)
                    return true; // one step a touch
                zoomProgress = MathUtils.clamp(zoomProgress - 1, 0, zoomSeekBar.getMax());
                // This setProgress reaches zoomListener with fromUser false, so the camera zoom is
                // set only by the call below.
                zoomSeekBar.setProgress(zoomProgress);
                // Marks the zoom state update that setZoomProgress will cause.
                ignoredZoomUpdates++;
                setZoomProgress(zoomProgress, zoomSeekBar.getMax());
                return true;
            }
        });
        zoomIcons[1].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN)
                    return true; // one step a touch
                zoomProgress = MathUtils.clamp(zoomProgress + 1, 0, zoomSeekBar.getMax());
                zoomSeekBar.setProgress(zoomProgress);
                ignoredZoomUpdates++;
                setZoomProgress(zoomProgress, zoomSeekBar.getMax());
                return true;
            }
        });
        zoomSeekBar.setOnSeekBarChangeListener(zoomListener);
        if (hostListener != null)
            hostListener.onFragmentResumed(this, true, logTag);
        // Applied after the host is told of the resume.
        applyPreferences();
    }

    /**
     * Takes a camera size near the screen's aspect ratio and orients it to the screen. With a
     * portrait 1080x2340 display and a chosen size of 1920x1080, the result is 1080x1920.
     */
    Size computeTargetSize() {
        Display display =
                ((WindowManager) getActivity()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Size scrSize = CameraSizeUtils.chooseClosestAspectSize(getActivity(),
                new Size(size.x, size.y), lensFacing == -1 ? 1 : 0);
        return (size.y > size.x) ?
                new Size(scrSize.getHeight(), scrSize.getWidth()) :
                new Size(scrSize.getWidth(), scrSize.getHeight());
    }

    /**
     * Maps the zoom ratio to 0..1 between the usable minimum (never below 1) and the maximum. With
     * min 1, max 5 and ratio 3, it gives (3-1)/4 = 0.5. With no state it gives 1.
     */
    float normalizedZoom(ZoomState zoomState) {
        if (zoomState != null) {
            float minLimit = Math.max(zoomState.getMinZoomRatio(), 1);
            float ratio = zoomState.getZoomRatio();
            // The 0.01 floor avoids dividing by zero when the maximum equals the minimum.
            float denominator = Math.max(0.01F, zoomState.getMaxZoomRatio() - minLimit);
            return (ratio - minLimit) / denominator;
        }
        return 1;
    }

    /**
     * Turns a 0..1 value back into a ratio. With min 1, max 5 and norm 0.5, it sets 1 + 0.5*4 = 3.
     * It does nothing with no state.
     */
    void setNormalizedZoom(@Nullable ZoomState zoomState, float norm) {
        if (zoomState != null) {
            float minLimit = Math.max(zoomState.getMinZoomRatio(), 1);
            if (cameraController != null)
                cameraController.setZoomRatio(minLimit + norm * (zoomState.getMaxZoomRatio() - minLimit));
        }
    }

    /**
     * Converts a progress within max into a normalised zoom, so 5 of 100 becomes 0.05. Errors are
     * ignored.
     */
    public void setZoomProgress(float progress, float max) {
        try {
            if (cameraController != null) {
                ZoomState state = cameraController.getZoomState() == null
                        ? null : cameraController.getZoomState().getValue();
                setNormalizedZoom(state, progress / max);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * True once the preview view and controller exist; this does not mean the camera bound
     * successfully.
     */
    public boolean isReady() {
        return previewView != null && cameraController != null;
    }

    /**
     * Moves the seek bar to the camera's zoom. zoomProgress is updated only when no self-caused
     * update is pending; otherwise one pending update is used up.
     */
    void onZoomStateChanged(@Nullable ZoomState zoomState) {
        if (zoomSeekBar != null && zoomState != null) {
            try {
                int progress = (int) (normalizedZoom(zoomState) * zoomSeekBar.getMax());
                zoomSeekBar.setProgress(progress);
                // Taking a pending update keeps the value set by an icon or drag, rather than a
                // rounded one.
                if (ignoredZoomUpdates <= 0)
                    zoomProgress = progress;
                else
                    ignoredZoomUpdates--;
            } catch (Throwable th) {
            }
        }
    }
}
