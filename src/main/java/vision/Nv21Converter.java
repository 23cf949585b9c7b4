package vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class Nv21Converter {
    public static ByteBuffer copyBuffer(ByteBuffer buffer) {
        ByteBuffer copiedBuffer = ByteBuffer.allocate(buffer.capacity());
        buffer.rewind();
        copiedBuffer.put(buffer);
        buffer.rewind();
        copiedBuffer.flip();
        return copiedBuffer;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap convertToBitmap(
            int width,
            int height,
            int rotation,
            ByteBuffer[] planes,
            FrameMetadata frameMetadata,
            int[] pixelStrides,
            int[] rowStrides) {
        try {
            ByteBuffer nv21Buffer =
                    buildNv21(planes, width, height, pixelStrides, rowStrides);
            return nv21ToBitmap(nv21Buffer, frameMetadata);
        } catch (Throwable throwable) {
        }
        return null;
    }

    private static boolean hasInterleavedChroma(
            ByteBuffer[] planes, int imageWidth, int imageHeight) {
        ByteBuffer uBuffer = planes[1];
        ByteBuffer vBuffer = planes[2];
        int vBufferPosition = vBuffer.position();
        int uBufferLimit = uBuffer.limit();
        vBuffer.position(vBufferPosition + 1);
        uBuffer.limit(uBufferLimit - 1);
        boolean interleaved = vBuffer.remaining() == imageWidth * imageHeight * 2 / 4 - 2 && vBuffer.compareTo(uBuffer) == 0;
        vBuffer.position(vBufferPosition);
        uBuffer.limit(uBufferLimit);
        return interleaved;
    }

    /**
     * Builds an NV21 buffer from the Y, U and V plane buffers.
     *
     * @return the NV21 formatted ByteBuffer; null when a plane does not fit.
     */
    public static ByteBuffer buildNv21(
            ByteBuffer[] planes,
            int imageWidth,
            int imageHeight,
            int[] pixelStrides,
            int[] rowStrides) {
        // NV21 contains N sequential Y values followed by interleaved V/U values that are 1/4
        // the size of the Y plane.

        // numBytes = width * height + 2 * (width / 2 * height / 2)
        int numBytes = imageWidth * imageHeight / 4 * 2 + imageWidth * imageHeight;
        byte[] nv21ByteArray = new byte[numBytes];

        if (hasInterleavedChroma(planes, imageWidth, imageHeight)) {
            planes[0].get(nv21ByteArray, 0, imageWidth * imageHeight);
            ByteBuffer uBuffer = planes[1];
            ByteBuffer vBuffer = planes[2];
            vBuffer.get(nv21ByteArray, imageWidth * imageHeight, 1);
            uBuffer.get(nv21ByteArray, imageWidth * imageHeight + 1, imageWidth * imageHeight * 2 / 4 - 1);
            return ByteBuffer.wrap(nv21ByteArray);
        }
        // Add the full width Y plane to the buffer.
        if (!copyPlane(planes[0], imageWidth, imageHeight, nv21ByteArray, 0, 1,
                pixelStrides[0], rowStrides[0])) {
            return null;
        }

        // Copy U to the odd and V to the even bytes after the Y plane.
        if (!copyPlane(planes[1], imageWidth, imageHeight, nv21ByteArray, imageWidth * imageHeight + 1, 2,
                pixelStrides[1], rowStrides[1])) {
            return null;
        }
        if (!copyPlane(planes[2], imageWidth, imageHeight, nv21ByteArray, imageWidth * imageHeight, 2,
                pixelStrides[2], rowStrides[2])) {
            return null;
        }

        return ByteBuffer.wrap(nv21ByteArray);
    }

    @Nullable
    public static Bitmap nv21ToBitmap(ByteBuffer nv21Buffer, FrameMetadata frameMetadata) {
        nv21Buffer.rewind();
        int remaining = nv21Buffer.limit();
        byte[] nv21ByteArray = new byte[remaining];
        nv21Buffer.get(nv21ByteArray, 0, remaining);
        try {
            YuvImage yuvImage =
                    new YuvImage(
                            nv21ByteArray,
                            ImageFormat.NV21,
                            frameMetadata.getWidth(), frameMetadata.getHeight(), null);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(
                    new Rect(0, 0, frameMetadata.getWidth(), frameMetadata.getHeight()), 80, outStream);
            Bitmap bitmap = BitmapFactory.decodeByteArray(outStream.toByteArray(), 0, outStream.size());
            outStream.close();
            return rotateAndFlip(bitmap, frameMetadata.getRotation(), false, false);
        } catch (Exception e) {
            Log.e("VisionProcessorBase", "Error: " + e.getMessage());
        }
        return null;
    }

    public static Bitmap rotateAndFlip(Bitmap srcBitmap, int degrees, boolean horizontalFlip, boolean verticalFlip) {
        // construct a matrix which is a description of how the source bitmap should be modified
        Matrix matrix = new Matrix();
        // rotate the image to correct orientation
        matrix.postRotate(degrees);
        // flip the image horizontally and/or vertically per the indicated flags.
        matrix.postScale(horizontalFlip ? -1 : 1, verticalFlip ? -1 : 1);
        // create new image which conforms to our accumulated modification parameters
        Bitmap modBitmap =
                Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        if (modBitmap != srcBitmap)
            srcBitmap.recycle();
        // tell calling method we did the work and provide transformed bitmap
        return modBitmap;
    }

    /**
     * Copies bytes of a plane buffer into {@code out}, starting at {@code offset} and stepping by
     * {@code pixelStride} in the array and by the plane's own {@code planePixelStride} in the buffer.
     *
     * @return false if the buffer is empty or the data does not fit.
     */
    private static boolean copyPlane(
            ByteBuffer byteBuffer,
            int width,
            int height,
            byte[] out,
            int offset,
            int pixelStride,
            int planePixelStride,
            int rowStride) {
        byteBuffer.rewind();

        final int bufferSize = byteBuffer.limit();
        int maxRow = (byteBuffer.limit() + rowStride - 1) / rowStride;
        if (maxRow == 0) {
            return false;
        }
        int maxCol = width / (height / maxRow);

        int inputOffset = 0;
        for (int row = 0; row < maxRow; row++) {
            int inputIndex = inputOffset;
            for (int col = 0; col < maxCol; col++) {
                if (offset >= out.length || inputIndex >= bufferSize) {
                    return false;
                }
                out[offset] = byteBuffer.get(inputIndex);
                offset += pixelStride;
                inputIndex += planePixelStride;
            }
            inputOffset += rowStride;
        }
        return true;
    }

}
