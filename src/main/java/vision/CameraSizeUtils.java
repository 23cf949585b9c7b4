/*
 * Picks a camera output size in three steps. findCameraByFacing finds the camera with the
 * requested lens facing. listSizesWithAspect keeps that camera's SurfaceTexture output sizes whose
 * short-to-long side ratio is within 0.1 of the reference size's ratio. chooseClosestAspectSize
 * then takes, from those, the largest size whose ratio is closest to 9:16. If any step fails, the
 * reference size is returned unchanged.
 */
package vision;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CameraSizeUtils {
    /**
     * Ratios divide the short side by the long side, so 1080x1920 and 1920x1080 count as equal.
     * Example: a 1920x1080 reference has ratio 0.5625. It admits 1280x720 (0.5625) but not
     * 1440x1080 (0.75, off by 0.1875). Both survivors sit exactly on 9/16, so the earlier one in
     * sorted order wins.
     */
    public static Size chooseClosestAspectSize(
            Activity context,
            Size referenceSize,
            final int lensFacing) {
        try {
            List<Size> sizes = listSizesWithAspect(context, referenceSize, lensFacing);
            if (sizes == null) return referenceSize;
            List<Size> sizesCopy = new ArrayList<>(sizes);
            // Sorts a copy from largest to smallest area. Because the loop below replaces the
            // match only on a strictly smaller distance, ties on ratio go to the bigger size.
            Collections.sort(sizesCopy, new Comparator<Size>() {
                @Override
                public int compare(Size o1, Size o2) {
                    int o1a = o1.getHeight()*o1.getWidth();
                    int o2a = o2.getHeight()*o2.getWidth();
                    return o2a < o1a ? -1 : o2a > o1a ? 1 : 0;
                }
            });
            if(!sizesCopy.isEmpty()) {
                Size match = sizesCopy.get(0);
                float matchAspect = Math.abs(Math.min(match.getWidth(), match.getHeight()) / (float)Math.max(match.getWidth(), match.getHeight()) - 9/16f);
                for(Size size : sizesCopy) {
                    float a = Math.abs(Math.min(size.getWidth(), size.getHeight()) / (float)Math.max(size.getWidth(), size.getHeight()) - 9/16f);
                    if(a < matchAspect) {
                        matchAspect = a;
                        match = size;
                    }
                }
                return match;
            } else {
                return referenceSize;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return referenceSize;
        }
    }

    /**
     * Never returns null; an empty list means no output size came within 0.1 of the reference
     * ratio.
     */
    private static List<Size> listSizesWithAspect(Activity activity, Size referenceSize, int lensFacing) {
        CameraCharacteristics cameraDetails = CameraSizeUtils.findCameraByFacing(activity, lensFacing);
        StreamConfigurationMap map = cameraDetails.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] allSizes = map.getOutputSizes(SurfaceTexture.class);
        List<Size> matchingSizes = new ArrayList<>();
        float aspectRatio = Math.min(referenceSize.getWidth(), referenceSize.getHeight())/(float)Math.max(referenceSize.getWidth(), referenceSize.getHeight());
        for(Size size : allSizes) {
            float aspect2 = Math.min(size.getHeight(), size.getWidth())/(float)Math.max(size.getHeight(), size.getWidth());
            if(Math.abs(aspect2 - aspectRatio) < 0.1f) {
                matchingSizes.add(size);
            }
        }
        return matchingSizes;
    }

    @Nullable
    public static CameraCharacteristics findCameraByFacing(Context context, Integer lensFacing) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        try {
            List<String> cameraNames = Arrays.asList(cameraManager.getCameraIdList());
            for(String name : cameraNames) {

                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(name);

                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if(facing == null) continue;
                if(facing.equals(lensFacing)) return characteristics;
            }
        } catch (CameraAccessException e) {
            return null;
        }

        return null;
    }
}
