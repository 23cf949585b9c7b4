/*
 * Robolectric tests for the scan result screen, driving it as a user would. Each test builds a
 * result for a given text and barcode format with show, then checks the shown labels, icon and
 * action row, the clipboard, started intents, dialogs and toasts, and the history content
 * provider. The helpers shown, actions, clipboard and rows read back state after show has rendered
 * the fragment. Preferences are set with prefs before the show call they are meant to affect. Each
 * show replaces the fragment, so later asserts read only the newest result.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.mobile.qrcodereader.R;
import com.prilano.barcodeapp.ui.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.history.HistoryContract;
import app.history.HistoryManager;
import app.qrcode.QrCodeFragment;
import barcode.ScanResult;
import vision.CameraXFragment;

/**
 * Builds on AppTest for the activity, idle, current, tap, prefs and waitFor helpers; every test
 * here reads the screen through current(), so a check made after navigating away reads the new
 * fragment instead.
 */
public class ResultScreenTest extends AppTest {
    /**
     * Starts the activity on the first call only, then swaps in a fresh MainResultFragment for the
     * text and format, stamped with the current time. The cast fails if anything other than a
     * MainResultFragment ends up on top.
     */
    private MainResultFragment show(String text, BarcodeFormat format) {
        // Later calls in the same test reuse the running activity, so one show replaces the result
        // before it instead of opening a new screen.
        if (activity == null) {
            start();
        }
        activity.showFragment(MainResultFragment.newInstance(new ScanResult(text, null, format), null, false, false,
                System.currentTimeMillis(), -1), "MainResultFragment", false, false);
        // Runs the pending fragment transaction and view creation; without it, current() could
        // still return the previous fragment.
        idle();
        return (MainResultFragment) current();
    }

    /**
     * Reads a TextView's text in the current fragment by id; this throws if the id belongs to a
     * view that is not a TextView.
     */
    private String shown(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    /** The labels of the action icons shown, in order. */
    private String actions() {
        // Walks row1 before row2 and joins labels with "|", giving strings such as "Open|Share".
        StringBuilder labels = new StringBuilder();
        for (int row : new int[]{R.id.row1, R.id.row2}) {
            ViewGroup icons = current().getView().findViewById(row);
            for (int i = 0; i < icons.getChildCount(); i++) {
                // An icon counts only if both it and its row are visible, so a hidden row drops
                // all of its icons even when the icons themselves are visible.
                if (icons.getVisibility() == View.VISIBLE && icons.getChildAt(i).getVisibility() == View.VISIBLE) {
                    // The separator is added only once a label is already present, so the result
                    // never starts with "|".
                    labels.append(labels.length() > 0 ? "|" : "").append(((TextView) icons.getChildAt(i).findViewById(R.id.label)).getText());
                }
            }
        }
        // Returns an empty string when no icon is visible.
        return labels.toString();
    }

    /**
     * Reads the first item of the primary clip, so something must already have been copied or this
     * call fails.
     */
    private CharSequence clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText();
    }
    /**
     * Counts history rows whose text column equals text exactly; only "id" is projected because
     * only the count is used.
     */
    private int rows(String text) {
        try (Cursor cursor = activity.getContentResolver().query(HistoryContract.CONTENT_URI, new String[]{"id"}, "text=?", new String[]{text}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void eachKindShowsItsTitleIconAndActions() {
        // Each entry holds the scanned text, its format, the expected type label, the icon
        // resource and the expected action labels in display order.
        Object[][] kinds = {
                {"https://example.com/", BarcodeFormat.QR_CODE, "Website", R.drawable.icon_weblink, "Open|Share"},
                {"just words", BarcodeFormat.QR_CODE, "Text", R.drawable.icon_plaintext, "Web search|Share"},
                {"MECARD:N:Doe,John;TEL:123;EMAIL:j@example.com;;", BarcodeFormat.QR_CODE, "Contact", R.drawable.icon_contact, "Add contact|Call|Send e-mail|Share"},
                {"MECARD:N:Doe,Jo;EMAIL:jo@example.org;;", BarcodeFormat.QR_CODE, "Contact", R.drawable.icon_contact, "Add contact|Send e-mail|Share"},
                {"MECARD:N:Roe,Al;TEL:+4930123456;;", BarcodeFormat.QR_CODE, "Contact", R.drawable.icon_contact, "Add contact|Call|Share"},
                {"mailto:a@example.com", BarcodeFormat.QR_CODE, "E-mail", R.drawable.icon_email, "Send e-mail|Add contact|Share"},
                {"tel:+123456", BarcodeFormat.QR_CODE, "Phone", R.drawable.icon_phone, "Call|Add contact|Share"},
                {"smsto:123:hi", BarcodeFormat.QR_CODE, "SMS", R.drawable.icon_sms, "Send SMS|Share"},
                {"geo:48.85,2.29", BarcodeFormat.QR_CODE, "Location", R.drawable.icon_location, "Show map|Share"},
                {"WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, "Wi-Fi", R.drawable.icon_connect, "Connect|Copy|Share"},
                {"BEGIN:VEVENT\r\nSUMMARY:Meet\r\nDTSTART:20261201T100000Z\r\nEND:VEVENT", BarcodeFormat.QR_CODE, "Calendar event", R.drawable.icon_calendar, "Add to calendar|Share"},
                {"9780306406157", BarcodeFormat.EAN_13, "Book", R.drawable.icon_isbn, "Product search|Book search|Web search|Share"},
                {"4006381333931", BarcodeFormat.EAN_13, "Product", R.drawable.icon_product, "Product search|Web search|Share"},
                {"ABC-123", BarcodeFormat.CODE_128, "Barcode", R.drawable.icon_barcode, "Product search|Web search|Share"},
        };
        for (Object[] kind : kinds) {
            show((String) kind[0], (BarcodeFormat) kind[1]);
            assertEquals(kind[2], shown(R.id.history_type_text_view));
            // The format line is the enum name followed by ", ", for example "QR_CODE, ".
            assertEquals(kind[1] + ", ", shown(R.id.format_text_view));
            // Compares the resource id the shadowed drawable was created from, not the drawable
            // object.
            assertEquals(kind[3], shadowOf(((ImageView) current().getView().findViewById(R.id.history_type_icon)).getDrawable()).getCreatedFromResId());
            assertEquals(kind[4], actions());
        }
        show("https://example.com/", BarcodeFormat.QR_CODE);
        CharSequence link = ((TextView) current().getView().findViewById(R.id.contents_text_view)).getText();
        // A link's contents carry exactly one underline span.
        assertEquals(1, ((Spanned) link).getSpans(0, link.length(), UnderlineSpan.class).length);
        assertTrue(shown(R.id.time_text_view).endsWith("QR_CODE"));
        show("4006381333931", BarcodeFormat.EAN_13);
        // For this EAN-13 product the time line holds a country tag before the format name, and
        // for the UPC-A code below it holds "US/CA".
        assertTrue(shown(R.id.time_text_view).contains(", DE, EAN_13"));
        show("036000291452", BarcodeFormat.UPC_A);
        assertTrue(shown(R.id.time_text_view).contains("US/CA"));
    }

    @Test
    public void contentsAreCopiedUnlessTurnedOff() {
        show("copy me", BarcodeFormat.QR_CODE);
        assertEquals("copy me", clipboard().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        // With auto-copy turned off the clipboard keeps the earlier text, and a Copy action is
        // appended after Share instead.
        prefs("g_preferences_copy_to_clipboard", false);
        show("not copied", BarcodeFormat.QR_CODE);
        assertEquals("copy me", clipboard().toString());
        assertEquals("Web search|Share|Copy", actions());
        tap("Copy");
        assertEquals("not copied", clipboard().toString());
        // For Wi-Fi, Copy puts only the password on the clipboard, "secret", not the raw WIFI
        // string.
        show("WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE);
        assertEquals("not copied", clipboard().toString());
        tap("Copy");
        assertEquals("secret", clipboard().toString());
    }

    @Test
    public void actionsStartTheirIntents() {
        show("https://example.com/", BarcodeFormat.QR_CODE);
        Intent open = tap("Open");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/"), open.getData());
        // Share wraps a send intent in a chooser, so the text is read from the inner intent's
        // EXTRA_TEXT.
        Intent share = tap("Share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://example.com/", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        show("just words", BarcodeFormat.QR_CODE);
        // With default settings the space in "just words" is encoded as %20.
        assertEquals("https://www.google.com/search?q=just%20words", tap("Web search").getDataString());
        prefs("g_preferences_search_engine_selection", 2);
        show("just words", BarcodeFormat.QR_CODE);
        assertEquals("https://duckduckgo.com/?q=just%20words", tap("Web search").getDataString());
        // With a custom engine, {code} in the template is replaced by the encoded text and the
        // rest of the template is kept, giving "...q=just%20words&x=1".
        prefs("g_preferences_search_engine_selection", 4);
        prefs("g_preferences_search_engine_custom_string", "https://find.example/?q={code}&x=1");
        show("just words", BarcodeFormat.QR_CODE);
        assertEquals("https://find.example/?q=just%20words&x=1", tap("Web search").getDataString());

        // The search locale changes only the product search host; the book search URL checked
        // below stays on the .com host.
        prefs("g_search_locale", "de");
        show("4006381333931", BarcodeFormat.EAN_13);
        assertEquals("https://www.google.de/search?tbm=shop&q=4006381333931", tap("Product search").getDataString());
        show("9780306406157", BarcodeFormat.EAN_13);
        assertEquals("https://books.google.com/books?vid=isbn9780306406157", tap("Book search").getDataString());

        show("tel:+123456", BarcodeFormat.QR_CODE);
        // Call opens the dialer with ACTION_DIAL rather than placing the call.
        Intent dial = tap("Call");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+123456", dial.getDataString());
        assertEquals("+123456", tap("Add contact").getStringExtra(ContactsContract.Intents.Insert.PHONE));

        show("smsto:123:hi", BarcodeFormat.QR_CODE);
        // The smsto text is split: "smsto:123" becomes the data and "hi" the sms_body extra.
        Intent sms = tap("Send SMS");
        assertEquals("smsto:123", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));

        // The subject query parameter moves into EXTRA_SUBJECT and the address into the
        // EXTRA_EMAIL array.
        show("mailto:a@example.com?subject=Hi", BarcodeFormat.QR_CODE);
        Intent mail = tap("Send e-mail");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("a@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        show("MECARD:N:Doe,John;TEL:123;EMAIL:j@example.com;;", BarcodeFormat.QR_CODE);
        Intent contact = tap("Add contact");
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("j@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        // The MECARD TEL value gets the tel: scheme added for dialling.
        assertEquals("tel:123", tap("Call").getDataString());

        show("BEGIN:VEVENT\r\nSUMMARY:Meet\r\nDTSTART:20261201T100000Z\r\nEND:VEVENT", BarcodeFormat.QR_CODE);
        Intent event = tap("Add to calendar");
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Meet", event.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is DTSTART converted to epoch milliseconds and read as UTC because of the
        // trailing Z.
        assertEquals(1796119200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        show("geo:48.85,2.29", BarcodeFormat.QR_CODE);
        assertEquals("geo:48.85,2.29", tap("Show map").getDataString());
    }

    @Test
    public void inAppBrowserSettingOpensLinksInCustomTab() {
        // With the in-app browser on, Open carries the custom tabs session extra while the data is
        // still the URL.
        prefs("g_preferences_open_internal_browser", true);
        show("https://example.com/", BarcodeFormat.QR_CODE);
        Intent tab = tap("Open");
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("https://example.com/", tab.getDataString());
    }

    @Test
    public void linkNoAppTakesOpensInTheAppsBrowser() {
        show("https://example.com/", BarcodeFormat.QR_CODE);
        // Makes startActivity throw for intents that no activity resolves, so the fallback paths
        // below run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no app for the link, tapping the contents opens the app's own browser activity,
        // passing the address in the "url" extra.
        current().getView().findViewById(R.id.contents_text_view).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mybrowser.BrowserActivity", browser.getComponent().getClassName());
        assertEquals("https://example.com/", browser.getStringExtra("url"));
        show("tel:+1", BarcodeFormat.QR_CODE);
        tap("Call");
        // An unresolvable dial intent ends in a toast instead of a crash.
        assertEquals("No app can open this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiConnectAsksForPermissionThenJoins() {
        // Location permission is denied first; Connect must then request it with the request code
        // 3 that this test expects.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        show("WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE);
        tap("Connect");
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // After a denial, confirming the dialog finishes the activity, which is why start() is
        // called again below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        show("WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE);
        tap("Connect");
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Once permission is granted, Connect adds a network suggestion for the SSID parsed from
        // the code.
        assertEquals("home", wifi.getNetworkSuggestions().get(0).getSsid());
    }

    @Test
    public void customActionShowsForItsKindsWithTheCodeFilledIn() {
        prefs("g_preferences_show_custom_url", true);
        prefs("g_preferences_custom_url_name", "Lookup");
        prefs("g_preferences_custom_url_string", "https://lookup.example/?c={code}");
        // The custom action is limited to the kinds whose type values are listed here, so it shows
        // for plain text but not for the URL below.
        prefs("g_preferences_show_custom_url_type", new String[]{"1"});
        show("just words", BarcodeFormat.QR_CODE);
        assertEquals("Web search|Share|Lookup", actions());
        // The custom template encodes the space as "+", unlike the %20 used by web search.
        assertEquals("https://lookup.example/?c=just+words", tap("Lookup").getDataString());
        show("https://example.com/", BarcodeFormat.QR_CODE);
        assertEquals("Open|Share", actions());
    }

    @Test
    public void favouriteRenameAndLinkDataAreStored() throws Exception {
        // Port 0 lets the system pick a free port; every path returns the same page with the title
        // "Local page".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><head><title>Local page</title></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            prefs("g_preferences_retrieve_url_data", true);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            MainResultFragment result = show(url, BarcodeFormat.QR_CODE);
            // The title is fetched in the background, so the test polls until the supplement text
            // shows it.
            waitFor(() -> "Local page".equals(shown(R.id.contents_supplement_text_view)));
            // The history id is kept so the stored row can be checked after the edits.
            int id = result.historyId;

            current().getView().findViewById(R.id.favorite_mark).performClick();
            current().getView().findViewById(R.id.rename_button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.name)).setText("My page");
            // Confirming the rename dialog saves the name, and the screen then shows it in place
            // of the type label.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("My page", shown(R.id.history_type_text_view));
            // The stored row keeps the new name, a 1 after the favourite tap and the fetched page
            // title, each at a fixed column index of the history projection.
            try (Cursor row = HistoryManager.queryById(activity, id)) {
                row.moveToFirst();
                assertEquals("My page", row.getString(8));
                assertEquals(1, row.getInt(5));
                assertEquals("Local page", row.getString(4));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void optionsMenuDeletesExportsAndCreates() {
        // the menu is [delete, TXT, CSV, create]
        MainResultFragment result = show("delete me", BarcodeFormat.QR_CODE);
        // The id is read before deletion so the later lookup can confirm the row is gone.
        int deleted = result.historyId;
        result.showOptionsMenu(activity.findViewById(R.id.context_menu));
        clickPopupIcon(0);
        // Deleting returns to the camera screen, and the lookup by id then returns null.
        assertTrue(current() instanceof CameraXFragment);
        assertNull(HistoryManager.getResultById(activity, deleted));

        result = show("menu code", BarcodeFormat.QR_CODE);
        result.showOptionsMenu(activity.findViewById(R.id.context_menu));
        // TXT opens a second popup; choosing its first icon starts a chooser whose inner intent
        // has type text/plain.
        clickPopupIcon(1);
        clickPopupIcon(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        result.showOptionsMenu(activity.findViewById(R.id.context_menu));
        clickPopupIcon(3);
        // Create opens the QR generator with the scanned text already filled in.
        assertTrue(current() instanceof QrCodeFragment);
        assertEquals("menu code", ((TextView) current().getView().findViewById(R.id.content_text)).getText().toString());
        activity.onBackPressed();
        assertEquals("menu code", shown(R.id.contents_text_view));
        // Going back shows the result again without adding a second history row.
        assertEquals(1, rows("menu code"));
    }

    @Test
    public void sameCodeAgainLeavesOneRowWithoutDuplicates() {
        show("twice", BarcodeFormat.QR_CODE);
        show("twice", BarcodeFormat.QR_CODE);
        // By default the same text scanned twice gives two rows.
        assertEquals(2, rows("twice"));
        prefs("g_preferences_remember_duplicates", false);
        show("twice", BarcodeFormat.QR_CODE);
        // With duplicates turned off, the next scan leaves a single row; it is polled with waitFor
        // instead of asserted at once.
        waitFor(() -> rows("twice") == 1);
    }
}
