/*
 * Empty type; ScannerOptions takes one in its constructor and names it as the return type of
 * getConfig.
 */
package app.barcode;

public class ScanConfig {
}
