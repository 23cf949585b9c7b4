/*
 * The kinds of code the create screen offers: eleven QR types (index 0 to 10, in the order
 * FragmentFactory and ResultBundleMapper number them) and the other formats ZXing can write.
 */
package qr.create;

import com.google.zxing.BarcodeFormat;
import com.mobile.qrcodereader.R;

public class QrTypes {
    public static final int[] icons = {R.drawable.action_copy, R.drawable.icon_weblink,
            R.drawable.icon_plaintext, R.drawable.icon_contact, R.drawable.icon_email, R.drawable.icon_sms,
            R.drawable.icon_location, R.drawable.icon_phone, R.drawable.icon_calendar,
            R.drawable.icon_connect, R.drawable.ic_my_contact};
    public static final int[] titles = {R.string.qr_type_clipboard, R.string.title_result_uri,
            R.string.title_result_text, R.string.title_result_addressbook, R.string.title_result_email_address,
            R.string.title_result_sms, R.string.title_result_geo, R.string.title_result_tel,
            R.string.title_result_calendar, R.string.title_result_wifi, R.string.qr_type_my_contact};
    /** EAN-13 first: ISBN and product codes are made as other format 0. */
    public static final BarcodeFormat[] randomTypes = {BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};
}
