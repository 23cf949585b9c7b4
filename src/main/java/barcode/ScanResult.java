/*
 * A scanned or stored code: its text, raw bytes, format, time and the metadata found for it.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;

import java.util.Map;

public class ScanResult {
    private final String text;
    private final byte[] rawBytes;
    private final BarcodeFormat format;
    /**
     * The timestamp can be changed after construction through setTimestamp; text, bytes and format
     * cannot.
     */
    private long timestamp;
    /**
     * Stays null until setResultMetadata is called, so readers of getResultMetadata must handle a
     * missing map.
     */
    private Map<ResultMetadataType, Object> resultMetadata;

    public ScanResult(String text, byte[] rawBytes, BarcodeFormat format) {
        // Stamps the result with the current wall-clock time, in milliseconds since the epoch.
        this(text, rawBytes, format, System.currentTimeMillis());
    }

    public ScanResult(String text, byte[] rawBytes, BarcodeFormat format, long timestamp) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.format = format;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public byte[] getRawBytes() {
        // Hands out the stored array itself, the same one the constructor received, so writes by a
        // caller show up in this result.
        return rawBytes;
    }

    public BarcodeFormat getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<ResultMetadataType, Object> getResultMetadata() {
        return resultMetadata;
    }

    public void setResultMetadata(Map<ResultMetadataType, Object> resultMetadata) {
        this.resultMetadata = resultMetadata;
    }
}
