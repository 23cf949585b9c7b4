/*
 * Robolectric tests of the detector that DetectorFactory builds. A picture is drawn from a ZXing
 * BitMatrix and passed in as an InputImage. The Barcode list the task yields is checked for a QR
 * code's text and format, and for an empty result on a blank picture.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.input.InputImage;
import barcode2.Barcode;

@RunWith(RobolectricTestRunner.class)
public class DetectorFactoryTest {
    static Bitmap code(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Each module becomes one fully black or fully white pixel, giving the detector a
                // sharp picture at the writer's size.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }

    static List<Barcode> detect(Bitmap bitmap) {
        Task<List<Barcode>> task = DetectorFactory.newBuilder().detect(InputImage.fromBitmap(bitmap, 0));
        // Idling the main looper lets the task complete, so getResult has a value to return.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    @Test
    public void detectsQrCodeWithMlKitFormat() throws Exception {
        List<Barcode> found = detect(code("hello scanner", BarcodeFormat.QR_CODE, 300, 300));
        assertEquals(1, found.size());
        assertEquals("hello scanner", found.get(0).getRawValue());
        // 256 is the number ML Kit's Barcode uses for a QR code, so the result carries ML Kit's
        // format values rather than ZXing's enum.
        assertEquals(256, found.get(0).getFormat());
    }

    @Test
    public void pictureWithoutCodeGivesEmptyList() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A new bitmap starts transparent; erasing it to white gives a plain page with nothing to
        // find.
        blank.eraseColor(0xFFFFFFFF);
        assertTrue(detect(blank).isEmpty());
    }
}
