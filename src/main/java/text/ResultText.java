/*
 * The text a decoded code carries, from the detector's barcode or from ZXing's result.
 */
package text;

import com.google.zxing.Result;

import barcode2.Barcode;

public class ResultText {
    public static String fromBarcode(Barcode barcode) {
        return barcode.getRawValue() != null ? barcode.getRawValue() : barcode.getDisplayValue();
    }

    public static String fromDecodeResult(Result result) {
        return result.getText();
    }
}
