/*
 * Fills in the metadata a scan lacks: for EAN-13 and UPC-A codes, the country its number prefix
 * belongs to (ZXing's EAN reader reports it when it reads the code back).
 */
package recorder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN13Writer;

import java.util.EnumMap;
import java.util.Map;

import barcode.ScanResult;

public class ScanResultRecorder {
    private static final int QUIET_ZONE = 10;

    public void record(ScanResult result) {
        String digits = result.getText();
        if (result.getFormat() == BarcodeFormat.UPC_A) {
            digits = "0" + digits;
        } else if (result.getFormat() != BarcodeFormat.EAN_13) {
            return;
        }
        try {
            boolean[] modules = new EAN13Writer().encode(digits);
            BitArray row = new BitArray(modules.length + 2 * QUIET_ZONE);
            for (int i = 0; i < modules.length; i++) {
                if (modules[i]) {
                    row.set(i + QUIET_ZONE);
                }
            }
            Map<ResultMetadataType, Object> found = new EAN13Reader().decodeRow(0, row, null).getResultMetadata();
            if (found != null) {
                Map<ResultMetadataType, Object> metadata = new EnumMap<>(ResultMetadataType.class);
                if (result.getResultMetadata() != null) {
                    metadata.putAll(result.getResultMetadata());
                }
                metadata.putAll(found);
                result.setResultMetadata(metadata);
            }
        } catch (Exception e) {
            // not a valid EAN-13 / UPC-A number: nothing to add
        }
    }
}
