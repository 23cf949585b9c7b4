/*
 * Translates the Barcode format code into a BarcodeFormat; each known format is a single power of
 * two from 1 to 4096. Any other code, including 0 or a combination of bits, falls back to QR_CODE.
 */
package vision;

import app.barcode2.Barcode;
import format.BarcodeFormat;

public class ConverterUtils {
	public static BarcodeFormat toBarcodeFormat(Barcode barcode) {
		switch (barcode.getFormat()) {
			case 1: return BarcodeFormat.CODE_128;
			case 2: return BarcodeFormat.CODE_39;

			case 4: return BarcodeFormat.CODE_93;
			case 8: return BarcodeFormat.CODABAR;
			case 16: return BarcodeFormat.DATA_MATRIX;
			case 32: return BarcodeFormat.EAN_13;
			case 64: return BarcodeFormat.EAN_8;
			case 128: return BarcodeFormat.ITF;
			case 256: return BarcodeFormat.QR_CODE;
			case 512: return BarcodeFormat.UPC_A;
			case 1024: return BarcodeFormat.UPC_E;
			case 2048: return BarcodeFormat.PDF_417;
			case 4096: return BarcodeFormat.AZTEC;

			default:
				return BarcodeFormat.QR_CODE;
		}
	}

	/**
	 * Forwards ScannerConfig.defaultCharset unchanged; isSupported below always reports true.
	 */
	public static String getDefaultCharset() {
		return ScannerConfig.defaultCharset;
	}

	public static boolean isSupported() {
		return true;
	}
}
