/*
 * Stand-in for ML Kit's barcode scanner component (the real detector is native Android code): a()
 * gives a detector that decodes with ZXing and reports ML Kit's format and value-type codes.
 */
package com.google.mlkit.vision.barcode.internal;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.barcode.BarcodeDetectorApi;
import app.input.InputImage;
import barcode2.Barcode;
import detection.BarcodeSource;

public class e_2 {
    /** ML Kit's format code of each format is 1 shifted left by its index here. */
    static final List<BarcodeFormat> FORMATS = Arrays.asList(BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC);
    /** ML Kit's value type for each of ZXing's parsed result types, in their order. */
    static final int[] VALUE_TYPES = {1, 2, 5, 8, 7, 10, 4, 6, 11, 9, 3, 0};

    public BarcodeDetectorApi a() {
        return new BarcodeDetectorApi() {
            @Override
            public Task<List<Barcode>> detect(InputImage inputImage) {
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                hints.put(DecodeHintType.POSSIBLE_FORMATS, FORMATS);
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                List<Barcode> barcodes = new ArrayList<>();
                try {
                    // Decodes at most one code per image and never applies the input's
                    // rotationDegrees, unlike ML Kit, whose scanner returns every barcode it finds
                    // in the rotated frame.
                    Result result = new MultiFormatReader().decode(
                            new BinaryBitmap(new HybridBinarizer(luminance(inputImage))), hints);
                    barcodes.add(new Barcode(source(result), null));
                } catch (ReaderException e) {
                    // no code in the picture: an empty list, as ML Kit reports it
                }
                return Tasks.forResult(barcodes);
            }

            // Does nothing in this stub, while ML Kit's scanner frees its detector on close.
            @Override
            public void close() {
            }

            @Override
            public Feature[] getOptionalFeatures() {
                return new Feature[0];
            }
        };
    }

    static LuminanceSource luminance(InputImage image) {
        if (image.bitmap != null) {
            int width = image.bitmap.getWidth();
            int height = image.bitmap.getHeight();
            int[] pixels = new int[width * height];
            image.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new RGBLuminanceSource(width, height, pixels);
        }
        Image.Plane luma = image.mediaImage.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer().duplicate();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int width = image.mediaImage.getWidth();
        int height = image.mediaImage.getHeight();
        return new PlanarYUVLuminanceSource(data, luma.getRowStride(), height, 0, 0, width, height, false);
    }

    static BarcodeSource source(Result result) {
        ResultPoint[] points = result.getResultPoints();
        // The corners here are ZXing's result points (two for a linear code, three or four for
        // QR), not the four clockwise corners ML Kit gives, and the box spans only them.
        Point[] corners = new Point[points.length];
        Rect box = null;
        for (int i = 0; i < points.length; i++) {
            corners[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            if (box == null) {
                box = new Rect(corners[i].x, corners[i].y, corners[i].x, corners[i].y);
            } else {
                box.union(corners[i].x, corners[i].y);
            }
        }
        final Rect boundingBox = box;
        final ParsedResult parsed = ResultParser.parseResult(result);
        return new BarcodeSource() {
            @Override
            public Rect getBoundingBox() {
                return boundingBox;
            }

            @Override
            public Point[] getCornerPoints() {
                return corners;
            }

            @Override
            public String getDisplayValue() {
                return parsed.getDisplayResult();
            }

            @Override
            public int getFormat() {
                return 1 << FORMATS.indexOf(result.getBarcodeFormat());
            }

            @Override
            public byte[] getRawBytes() {
                return result.getRawBytes();
            }

            @Override
            public String getRawValue() {
                return result.getText();
            }

            @Override
            public int getValueType() {
                return VALUE_TYPES[parsed.getType().ordinal()];
            }
        };
    }
}
