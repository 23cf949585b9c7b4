/*
 * Robolectric tests of the create screen, opened as drawer item 4: its list of QR types and
 * barcode formats, each form's input, the codes they make, and the result page's actions. A form
 * is filled through its EditText views, and the generate menu item makes the code. The picture in
 * the result view is read back with ZXing and, where fields matter, parsed into ZXing's typed
 * results. Stored rows are checked through HistoryManager and the history provider. A small
 * contacts provider and a registered picker activity supply a picked contact. Clipboard text,
 * shared text and edited history rows each open their forms.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.mobile.qrcodereader.R;
import com.prilano.barcodeapp.ui.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.history.HistoryContract;
import app.history.HistoryManager;

public class CreateTest extends AppTest {
    /**
     * Row numbers follow QrTypes. Rows 0 to 10 are its eleven QR types in order, and 11 onward are
     * the randomTypes formats, so 11 is EAN-13, 12 EAN-8 and 20 Data Matrix. Each call starts the
     * app anew.
     */
    private QrCodeFragment openType(int row) {
        start();
        drawer(4);
        ViewGroup rows = current().getView().findViewById(R.id.option_list);
        rows.getChildAt(row).performClick();
        idle();
        return (QrCodeFragment) current();
    }

    private View form() {
        // The form is the child fragment that QrCodeFragment currently shows, not the create
        // screen itself.
        return ((QrCodeFragment) current()).currentFragment.getView();
    }

    private void type(int id, String text) {
        ((EditText) form().findViewById(id)).setText(text);
    }

    private QrResultFragment generate() {
        // The result fragment stays null when the form refuses its input, which
        // refusedInputShowsItsError relies on.
        shadowOf(activity).clickMenuItem(R.id.action_generate);
        idle();
        return ((QrCodeFragment) current()).resultFragment;
    }

    /** Reads the made code back with ZXing, as the pure picture it is. */
    private static Result decode(QrResultFragment result) throws Exception {
        return decode(result, true);
    }

    /** Reads the made code back with ZXing, as the pure picture it is or as a scanner reads a photo. */
    private static Result decode(QrResultFragment result, boolean pure) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) result.getView().findViewById(R.id.result_image)).getDrawable()).getBitmap();
        // The pixels are copied out as ARGB ints, the form that RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                pure ? Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE, DecodeHintType.PURE_BARCODE, Boolean.TRUE)
                        : Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    /**
     * Turns the decoded text into ZXing's typed result so that fields can be compared by name.
     */
    private static ParsedResult parse(QrResultFragment result) throws Exception {
        return ResultParser.parseResult(decode(result));
    }

    private int rows() {
        // created = 1 limits the count to rows made on the create screen.
        try (Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, HistoryManager.historyColumns, "created = 1", null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void createScreenListsTypesThenFormats() {
        start();
        drawer(4);
        ViewGroup rows = current().getView().findViewById(R.id.option_list);
        // The 23 rows are the 11 QR types plus the 12 formats in QrTypes.randomTypes.
        assertEquals(23, rows.getChildCount());
        assertEquals("From clipboard", ((TextView) rows.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        assertEquals("Wi-Fi", ((TextView) rows.getChildAt(9).findViewById(R.id.title_text)).getText().toString());
        // Row 11, the first format, shows its enum name EAN_13 rather than a string resource.
        assertEquals("EAN_13", ((TextView) rows.getChildAt(11).findViewById(R.id.title_text)).getText().toString());
        rows.getChildAt(4).performClick();
        idle();
        assertEquals("E-mail", ((TextView) current().getView().findViewById(R.id.title_text)).getText().toString());
        // The form's header takes index 4 of QrTypes' titles and icons, which gives icon_email.
        assertEquals(R.drawable.icon_email, shadowOf(((ImageView) current().getView().findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachFormMakesACodeThatReadsBack() throws Exception {
        openType(1);
        type(R.id.content_text, "https://example.com/x");
        QrResultFragment result = generate();
        // The link is checked three ways: the code decodes to it, the result page shows it under
        // the Website title, and one created row is stored.
        assertEquals("https://example.com/x", decode(result).getText());
        assertEquals("https://example.com/x", ((TextView) result.getView().findViewById(R.id.result_txt)).getText().toString());
        assertEquals("Website", ((TextView) result.getView().findViewById(R.id.result_title)).getText().toString());
        assertEquals(1, rows());

        openType(2);
        type(R.id.content_text, "plain text");
        assertEquals("plain text", decode(generate()).getText());

        openType(3);
        type(R.id.name, "Jane Doe");
        type(R.id.phones, "+1 555");
        // The semicolon in the company checks that field separators in the input are escaped in
        // the code and read back intact.
        type(R.id.company, "Acme; Inc");
        type(R.id.email, "jane@example.com");
        AddressBookParsedResult contact = (AddressBookParsedResult) parse(generate());
        assertEquals("Jane Doe", contact.getNames()[0]);
        assertEquals("+1 555", contact.getPhoneNumbers()[0]);
        assertEquals("Acme; Inc", contact.getOrg());
        assertEquals("jane@example.com", contact.getEmails()[0]);

        openType(4);
        type(R.id.address, "a@example.com");
        type(R.id.subject, "Hi there");
        type(R.id.content, "Body");
        EmailAddressParsedResult email = (EmailAddressParsedResult) parse(generate());
        assertEquals("a@example.com", email.getTos()[0]);
        assertEquals("Hi there", email.getSubject());
        assertEquals("Body", email.getBody());

        openType(5);
        type(R.id.phone_number, "12345");
        type(R.id.content_text, "See you");
        SMSParsedResult sms = (SMSParsedResult) parse(generate());
        assertEquals("12345", sms.getNumbers()[0]);
        assertEquals("See you", sms.getBody());

        openType(6);
        type(R.id.latitude, "48.8583");
        type(R.id.longitude, "2.2945");
        GeoParsedResult geo = (GeoParsedResult) parse(generate());
        // Coordinates are compared within 1e-6 because they pass through text and back into
        // doubles.
        assertEquals(48.8583, geo.getLatitude(), 1e-6);
        assertEquals(2.2945, geo.getLongitude(), 1e-6);

        openType(7);
        type(R.id.phones, "+4930123");
        // The phone form writes a tel: URI, checked as the raw decoded text.
        assertEquals("tel:+4930123", decode(generate()).getText());

        openType(8);
        type(R.id.subject, "Meeting");
        ((CheckBox) form().findViewById(R.id.all_day)).setChecked(true);
        CalendarParsedResult event = (CalendarParsedResult) parse(generate());
        assertEquals("Meeting", event.getSummary());
        assertTrue(event.isStartAllDay());

        openType(9);
        // A ; in the SSID and a : in the password must be escaped for the fields to parse back
        // intact. With no type chosen, the form writes WPA.
        type(R.id.ssid, "home;net");
        type(R.id.password, "pa:ss");
        WifiParsedResult wifi = (WifiParsedResult) parse(generate());
        assertEquals("home;net", wifi.getSsid());
        assertEquals("pa:ss", wifi.getPassword());
        assertEquals("WPA", wifi.getNetworkEncryption());

        QrCodeFragment ean = openType(11);
        // The EAN-13 form counts up to 12 digits, and the check digit is appended. For
        // 400638133393 the weighted sum is 4+0+0+18+3+24+1+9+3+9+9+9 = 89, so the check digit is
        // 90 - 89 = 1.
        assertEquals("0/12", ((TextView) form().findViewById(R.id.char_count)).getText().toString());
        type(R.id.content, "400638133393");
        // Decoding without the pure hint, as a scanner reads a photo, needs the quiet zone around
        // the bars.
        Result code = decode(generate(), false);
        assertEquals("4006381333931", code.getText());
        assertEquals(com.google.zxing.BarcodeFormat.EAN_13, code.getBarcodeFormat());

        // a 1D code keeps its quiet zone, so that a scanner finds it
        openType(12);
        type(R.id.content, "1234567");
        // EAN-8 appends its check digit. Weights 3,1,3,1,3,1,3 on 1234567 give 3+2+9+4+15+6+21 =
        // 60, so the check digit is 0.
        assertEquals("12345670", decode(generate(), false).getText());

        // a Data Matrix gets the white margin its writer leaves out
        openType(20);
        type(R.id.content, "DataMatrix round trip 42");
        assertEquals("DataMatrix round trip 42", decode(generate(), false).getText());
    }

    @Test
    public void refusedInputShowsItsError() {
        openType(1);
        // An empty link form leaves no result and shows the form's error hint.
        assertNull(generate());
        assertEquals(View.VISIBLE, form().findViewById(R.id.error_hint).getVisibility());
        openType(3);
        assertNull(generate());
        assertEquals(View.VISIBLE, form().findViewById(R.id.contact_error).getVisibility());
        openType(6);
        // Longitude alone is refused because latitude is still empty.
        type(R.id.longitude, "2");
        assertNull(generate());
        assertEquals(View.VISIBLE, form().findViewById(R.id.latitude_error).getVisibility());
        type(R.id.latitude, "1");
        type(R.id.longitude, "-"); // not a number
        assertNull(generate());
        assertEquals(View.VISIBLE, form().findViewById(R.id.longitude_error).getVisibility());
        openType(11);
        type(R.id.content, "12345");
        generate();
        // Five digits on the EAN-13 form make no code, and a toast reports it.
        assertEquals("The code could not be made from this input.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardAndSharedTextOpenTheirKindsForm() {
        start();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "WIFI:S:cafe;T:WEP;P:beans;;"));
        drawer(4);
        ((ViewGroup) current().getView().findViewById(R.id.option_list)).getChildAt(0).performClick();
        idle();
        assertEquals("cafe", ((EditText) form().findViewById(R.id.ssid)).getText().toString());
        assertEquals("beans", ((EditText) form().findViewById(R.id.password)).getText().toString());
        generate();
        activity.onBackPressed(); // back to the form
        // After back, the form container shows again.
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.content_container).getVisibility());

        // Text shared into the app skips the form and shows the result at once.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words"));
        QrResultFragment result = ((QrCodeFragment) current()).resultFragment;
        assertEquals("shared words", ((TextView) result.getView().findViewById(R.id.result_txt)).getText().toString());
    }

    /** The system's contacts: one picked phone row. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"+1 222 333", "Picked Person"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsTheForm() {
        // The provider serves the contacts authority, and the resolve info gives the pick intent
        // an activity to resolve to.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "contacts.app";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE), picker);
        openType(3);
        // A note typed before picking must still be in the form after the contact fills it.
        type(R.id.notes, "typed note");
        shadowOf(activity).clickMenuItem(R.id.action_pick);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The picker's answer points at Data row 1, though the provider returns the same row for
        // any Uri.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        idle();
        assertEquals("Picked Person", ((EditText) form().findViewById(R.id.name)).getText().toString());
        assertEquals("+1 222 333", ((EditText) form().findViewById(R.id.phones)).getText().toString());
        assertEquals("typed note", ((EditText) form().findViewById(R.id.notes)).getText().toString());
    }

    @Test
    public void myContactIsMadeOnceThenShownDirectly() throws Exception {
        openType(10);
        assertEquals(View.VISIBLE, form().findViewById(R.id.my_contact).getVisibility());
        type(R.id.name, "Me Myself");
        QrResultFragment made = generate();
        assertEquals("Me Myself", ((AddressBookParsedResult) parse(made)).getNames()[0]);
        // The made code's row id is kept in the my_contact preferences under db_id. Later opens of
        // row 10 show that row instead of the form.
        int id = activity.getSharedPreferences("my_contact", Context.MODE_PRIVATE).getInt("db_id", -1);
        assertEquals(made.dbId, id);

        QrCodeFragment again = openType(10);
        assertEquals("Me Myself", ((AddressBookParsedResult) parse(again.resultFragment)).getNames()[0]);
        assertEquals(id, again.resultFragment.dbId);
        // Only one created row exists, so the second open made nothing new.
        assertEquals(1, rows());
    }

    @Test
    public void editingAStoredScanUpdatesItsRow() throws Exception {
        start();
        // insertItem returns the new row's Uri, and the last path segment of that Uri is the row
        // id.
        Uri row = HistoryManager.insertItem(activity, "WIFI:S:old;T:WPA;P:pw;;", "QR_CODE", "old", 1000, 0, 0, null, null);
        int id = Integer.parseInt(row.getLastPathSegment());
        // Given -1 and a row id, the activity opens that row's kind of form filled from its stored
        // text.
        activity.onOptionChosen(-1, id, false);
        idle();
        assertEquals("old", ((EditText) form().findViewById(R.id.ssid)).getText().toString());
        type(R.id.ssid, "new");
        generate();
        try (Cursor cursor = HistoryManager.queryById(activity, id)) {
            cursor.moveToFirst();
            // Generating rewrites this row's text with only the SSID changed, and no second row is
            // added.
            assertEquals("WIFI:S:new;T:WPA;P:pw;;", cursor.getString(0));
        }
        try (Cursor all = activity.getContentResolver().query(HistoryContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }

        row = HistoryManager.insertItem(activity, "MECARD:N:Ann;ORG:Acme;EMAIL:ann@example.com;NOTE:After five;;", "QR_CODE", "Ann", 1000, 0, 0, null, null);
        activity.onOptionChosen(-1, Integer.parseInt(row.getLastPathSegment()), false);
        idle();
        // The MECARD's EMAIL, ORG and NOTE fields are spread over the contact form's fields.
        assertEquals("ann@example.com", ((EditText) form().findViewById(R.id.email)).getText().toString());
        assertEquals("Acme", ((EditText) form().findViewById(R.id.company)).getText().toString());
        assertEquals("After five", ((EditText) form().findViewById(R.id.notes)).getText().toString());

        row = HistoryManager.insertItem(activity, "BEGIN:VEVENT\r\nSUMMARY:Trip\r\nDTSTART:20261201T100000Z\r\nDTEND:20261201T120000Z\r\nEND:VEVENT",
                "QR_CODE", "Trip", 1000, 0, 0, null, null);
        activity.onOptionChosen(-1, Integer.parseInt(row.getLastPathSegment()), false);
        idle();
        CalendarParsedResult event = (CalendarParsedResult) parse(generate());
        // Start and end, 7200000 ms or two hours apart, come back unchanged after editing and
        // generating again.
        assertEquals(1796119200000L, event.getStartTimestamp());
        assertEquals(1796126400000L, event.getEndTimestamp());

        row = HistoryManager.insertItem(activity, "BEGIN:VEVENT\r\nSUMMARY:Open\r\nDTSTART:20261201T100000Z\r\nEND:VEVENT",
                "QR_CODE", "Open", 1000, 0, 0, null, null);
        activity.onOptionChosen(-1, Integer.parseInt(row.getLastPathSegment()), false);
        idle();
        event = (CalendarParsedResult) parse(generate());
        assertEquals(1796119200000L, event.getEndTimestamp()); // no end: it ends at its start
    }

    @Test
    public void resultSharesSavesRenamesAndGoesBack() throws Exception {
        openType(2);
        type(R.id.content_text, "keep me");
        QrResultFragment result = generate();
        View page = result.getView();

        // Sharing sends the picture as a JPEG through the app's file provider.
        page.findViewById(R.id.share_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().startsWith("content://com.mobile.qrcodereader.fileprovider/"));

        boolean[] closed = {false};
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // The stream is registered for the Uri the Images insert is expected to yield, so the
        // saved picture lands in it. The close override records that the app closed the stream.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        page.findViewById(R.id.export_layout).performClick();
        assertTrue(picture.size() > 0 && closed[0]); // written and closed
        boolean saved = false;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            // The save must go into the Images collection with the relative path Pictures/QR Code
            // Reader.
            saved |= MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())
                    && "Pictures/QR Code Reader".equals(insert.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        }
        assertTrue(saved);

        // The favourite tap and the rename dialog both change the stored row, which is checked
        // after the title updates.
        page.findViewById(R.id.favorite_tag).performClick();
        page.findViewById(R.id.edit_name).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Kept");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Kept", ((TextView) page.findViewById(R.id.result_title)).getText().toString());
        try (Cursor cursor = HistoryManager.queryById(activity, result.dbId)) {
            cursor.moveToFirst();
            assertEquals("Kept", cursor.getString(8));
            assertEquals(1, cursor.getInt(5));
        }

        // options: [delete, TXT, CSV, close]; TXT then share
        activity.showContextMenu(activity.findViewById(R.id.context_menu));
        clickPopupIcon(1);
        clickPopupIcon(0);
        Intent text = shadowOf(activity).getNextStartedActivity();
        // The TXT export reaches a chooser whose wrapped intent is typed text/plain.
        assertEquals("text/plain", ((Intent) text.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.content_container).getVisibility());
        // A new code is made before the menu is opened again, so the delete acts on this result's
        // row.
        generate();
        activity.showContextMenu(activity.findViewById(R.id.context_menu));
        int made = ((QrCodeFragment) current()).resultFragment.dbId;
        // Index 0 of the menu deletes the row, after which the form shows again.
        clickPopupIcon(0);
        try (Cursor cursor = HistoryManager.queryById(activity, made)) {
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(5)); // a favourite leaves the history but stays a favourite
        }
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.content_container).getVisibility());
    }
}
