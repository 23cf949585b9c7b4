/*
 * A stored scan as read from the history; built from the scan with its display text and details,
 * of which callers read only the scan.
 */
package result;

import barcode.ScanResult;

public class ScanRecord {
    private final ScanResult result;

    public ScanRecord(ScanResult result, String display, String details) {
        this.result = result;
    }

    public ScanResult getResult() {
        return result;
    }
}
