/*
 * The decoder BulkScanController keeps; pictures are decoded through DetectorFactory and
 * ZxingDecoder, so it holds nothing.
 */
package decoder;

public class ScanDecoder {
}
