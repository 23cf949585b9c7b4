/*
 * The app's handler for a parsed scan: its kind, title, icon and display text, the actions offered
 * for that kind, and running them. Links open through linkOpener when openInBrowser is set, and a
 * link that no app takes falls back to openFallback.
 */
package parsed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.example.mybrowser.BrowserActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.mobile.qrcodereader.R;

import java.util.EnumSet;

import barcode.ScanResult;
import clipboard.ClipboardUtil;
import common.PreferenceUtil;
import history.HistoryFilterAdapter;
import resulttype.ParsedResultType;

public class ParsedResult {
    /**
     * Each action id is an index into ACTION_NAMES, ACTION_ICONS and ACTION_LABELS, so a new
     * action needs an entry at the same position in all three arrays.
     */
    public static final int OPEN_URL = 0, COPY = 1, SHARE = 2, WEB_SEARCH = 3, PRODUCT_SEARCH = 4,
            FIRST_DOMAIN = 5, SECOND_DOMAIN = 6, BOOK_SEARCH = 7, DIAL = 8, SEND_SMS = 9,
            SEND_EMAIL = 10, ADD_CONTACT = 11, ADD_EVENT = 12, SHOW_MAP = 13, CONNECT_WIFI = 14;
    private static final String[] ACTION_NAMES = {"open_url", "copy", "share", "web_search",
            "product_search", "first_domain", "second_domain", "book_search", "dial", "send_sms",
            "send_email", "add_contact", "add_event", "show_map", "connect_wifi"};
    private static final int[] ACTION_ICONS = {R.drawable.icon_weblink, R.drawable.action_copy,
            R.drawable.d_share, R.drawable.action_search, R.drawable.icon_product,
            R.drawable.action_shop, R.drawable.action_shop, R.drawable.icon_isbn, R.drawable.icon_phone,
            R.drawable.icon_sms, R.drawable.icon_email, R.drawable.icon_contact,
            R.drawable.icon_calendar, R.drawable.icon_location, R.drawable.icon_connect};
    private static final int[] ACTION_LABELS = {R.string.action_open_url, R.string.action_copy,
            R.string.button_share, R.string.action_web_search, R.string.action_product_search,
            R.string.action_first_domain, R.string.action_second_domain, R.string.action_book_search,
            R.string.action_dial, R.string.action_send_sms, R.string.action_send_email,
            R.string.action_add_contact, R.string.action_add_event, R.string.action_show_map,
            R.string.action_connect_wifi};
    /**
     * Decides whether a code is 2D. It splits TEXT from BARCODE1D here and gives 2D codes their
     * small margin when they are drawn.
     */
    public static final EnumSet<BarcodeFormat> TWO_D = EnumSet.of(BarcodeFormat.QR_CODE,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.MAXICODE);

    public interface LinkOpener {
        void open(String url);
    }

    protected final Activity activity;
    protected final ScanResult scan;
    protected final com.google.zxing.client.result.ParsedResult result;
    private final ParsedResultType type;
    /**
     * The caller sets the search fields before a web search. A null searchUrl uses the first entry
     * of search_engines_urls.
     */
    public String searchUrl;
    public boolean customSearch;
    public boolean openInBrowser;
    public LinkOpener linkOpener;
    /**
     * These stay null until setFirstDomain or setSecondDomain is called, and must be set before
     * the matching partner action runs, because they go straight into the URL.
     */
    private String firstDomain, firstTag, secondDomain, secondTag;

    public ParsedResult(Activity activity, ScanResult scan, com.google.zxing.client.result.ParsedResult result) {
        this.activity = activity;
        this.scan = scan;
        this.result = result;
        // Plain text and VIN are split by the code's format. Every other ZXing type is mapped by
        // name, so ParsedResultType needs a constant of the same name or valueOf throws
        // IllegalArgumentException.
        switch (result.getType()) {
            case TEXT:
            case VIN:
                type = TWO_D.contains(scan.getFormat()) ? ParsedResultType.TEXT : ParsedResultType.BARCODE1D;
                break;
            default:
                type = ParsedResultType.valueOf(result.getType().name());
        }
    }

    public ParsedResultType getType() {
        return type;
    }

    public int getTitleRes() {
        // filterIndex indexes the history filter's arrays, so the result screen shows the same
        // title and icon as the matching history filter.
        return HistoryFilterAdapter.titleResIds[type.filterIndex];
    }

    public int getIconRes() {
        return HistoryFilterAdapter.iconResIds[type.filterIndex];
    }

    public CharSequence getDisplayContents() {
        return result.getDisplayResult();
    }

    /**
     * In product and 1D lists the first partner action sits at index 4, in ISBN lists at 5, where
     * MainResultFragment looks for it.
     */
    public ResultAction[] getActions() {
        switch (type) {
            case URI:
                return actions(OPEN_URL, SHARE, COPY);
            case PRODUCT:
            case BARCODE1D:
                return actions(PRODUCT_SEARCH, WEB_SEARCH, SHARE, COPY, FIRST_DOMAIN, SECOND_DOMAIN);
            case ISBN:
                return actions(PRODUCT_SEARCH, BOOK_SEARCH, WEB_SEARCH, SHARE, COPY, FIRST_DOMAIN, SECOND_DOMAIN);
            case ADDRESSBOOK:
                // a contact is called or mailed only when it has a number or an address
                AddressBookParsedResult contact = (AddressBookParsedResult) result;
                // first gives null for a null or empty array, so a contact without numbers is
                // never offered DIAL, which would otherwise dial "tel:null".
                boolean dial = first(contact.getPhoneNumbers()) != null;
                boolean mail = first(contact.getEmails()) != null;
                return dial && mail ? actions(ADD_CONTACT, DIAL, SEND_EMAIL, SHARE, COPY)
                        : dial ? actions(ADD_CONTACT, DIAL, SHARE, COPY)
                        : mail ? actions(ADD_CONTACT, SEND_EMAIL, SHARE, COPY)
                        : actions(ADD_CONTACT, SHARE, COPY);
            case EMAIL_ADDRESS:
                return actions(SEND_EMAIL, ADD_CONTACT, SHARE, COPY);
            case TEL:
                return actions(DIAL, ADD_CONTACT, SHARE, COPY);
            case SMS:
                return actions(SEND_SMS, SHARE, COPY);
            case GEO:
                return actions(SHOW_MAP, SHARE, COPY);
            case CALENDAR:
                return actions(ADD_EVENT, SHARE, COPY);
            case WIFI:
                // Wi-Fi lists COPY before SHARE, because its copy gives the password.
                return actions(CONNECT_WIFI, COPY, SHARE);
            default:
                return actions(WEB_SEARCH, SHARE, COPY);
        }
    }

    /**
     * Maps each id to a ResultAction, keeping the order given. For a URI, OPEN_URL and SHARE get
     * kind 5 and COPY gets 4; for Wi-Fi, COPY gets 5, so it stays visible.
     */
    private ResultAction[] actions(int... ids) {
        ResultAction[] actions = new ResultAction[ids.length];
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            // kinds: 0/1 partner shops, 2 product search, 4 copy (hidden while scans are copied
            // at once; the Wi-Fi copy takes the password and always shows), 5 always shown
            short kind = (short) (id == FIRST_DOMAIN ? 0 : id == SECOND_DOMAIN ? 1 : id == PRODUCT_SEARCH ? 2
                    : id == COPY && type != ParsedResultType.WIFI ? 4 : 5);
            actions[i] = new ResultAction(ACTION_ICONS[id], ACTION_LABELS[id], id, kind);
        }
        return actions;
    }

    public boolean shouldSkipClipboard() {
        // Wi-Fi scans are kept out of the automatic copy, because their copy action copies the
        // password.
        return type == ParsedResultType.WIFI;
    }

    public void setFirstDomain(String domain, String tag) {
        firstDomain = domain;
        firstTag = tag;
    }

    public void setSecondDomain(String domain, String tag) {
        secondDomain = domain;
        secondTag = tag;
    }

    public String getActionText(int actionId) {
        return ACTION_NAMES[actionId];
    }

    public String getUrl() {
        return type == ParsedResultType.URI ? ((URIParsedResult) result).getURI() : null;
    }

    public void performAction(int actionId) {
        // text is the readable form used to copy, share and fall back. code is the raw scan,
        // URI-encoded for search queries.
        String text = getDisplayContents().toString();
        String code = Uri.encode(scan.getText());
        switch (actionId) {
            case OPEN_URL:
                openUrl(getUrl());
                break;
            case COPY:
                ClipboardUtil.copy(text, activity);
                break;
            case SHARE:
                start(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, text), null), text);
                break;
            case WEB_SEARCH:
                String base = searchUrl != null ? searchUrl
                        : activity.getResources().getStringArray(R.array.search_engines_urls)[0];
                openUrl(customSearch ? base.replace("{code}", code) : base + code);
                break;
            case PRODUCT_SEARCH:
                // g_search_locale picks the Google domain suffix, with com as the default, and
                // tbm=shop asks for shopping results.
                openUrl("https://www.google." + PreferenceUtil.getPreferences(activity)
                        .getString("g_search_locale", "com") + "/search?tbm=shop&q=" + code);
                break;
            case FIRST_DOMAIN:
                openUrl("https://" + firstDomain + "/search?q=" + code + "&tag=" + Uri.encode(firstTag));
                break;
            case SECOND_DOMAIN:
                openUrl("https://" + secondDomain + "/search?q=" + code + "&tag=" + Uri.encode(secondTag));
                break;
            case BOOK_SEARCH:
                // The cast holds because BOOK_SEARCH is offered only in ISBN lists.
                openUrl("https://books.google.com/books?vid=isbn" + ((ISBNParsedResult) result).getISBN());
                break;
            case DIAL:
                // A phone result uses its own tel URI. The only other kind offered DIAL is a
                // contact, which dials its first number.
                start(new Intent(Intent.ACTION_DIAL, Uri.parse(result instanceof TelParsedResult
                        ? ((TelParsedResult) result).getTelURI()
                        : "tel:" + first(((AddressBookParsedResult) result).getPhoneNumbers()))), text);
                break;
            case SEND_SMS:
                SMSParsedResult sms = (SMSParsedResult) result;
                // Only the first number is used, and the body travels as the sms_body extra.
                start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + first(sms.getNumbers())))
                        .putExtra("sms_body", sms.getBody()), text);
                break;
            case SEND_EMAIL:
                // The mailto URI has no address, so recipients go in EXTRA_EMAIL, which must be an
                // array; both result kinds supply one.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                if (result instanceof EmailAddressParsedResult) {
                    EmailAddressParsedResult email = (EmailAddressParsedResult) result;
                    mail.putExtra(Intent.EXTRA_EMAIL, email.getTos()).putExtra(Intent.EXTRA_SUBJECT, email.getSubject())
                            .putExtra(Intent.EXTRA_TEXT, email.getBody());
                } else {
                    mail.putExtra(Intent.EXTRA_EMAIL, ((AddressBookParsedResult) result).getEmails());
                }
                start(mail, text);
                break;
            case ADD_CONTACT:
                start(contactIntent(), text);
                break;
            case ADD_EVENT:
                CalendarParsedResult event = (CalendarParsedResult) result;
                // ZXing gives a negative end timestamp when the event has no end, so the start
                // time is reused and the event has zero length.
                start(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, event.getSummary())
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp() < 0
                                ? event.getStartTimestamp() : event.getEndTimestamp())
                        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay())
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                        .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription()), text);
                break;
            case SHOW_MAP:
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) result).getGeoURI())), text);
                break;
        }
    }

    /**
     * Fills in whatever the result carries: a contact gives the first of each list, an email
     * result its first recipient, and any other result is cast to TelParsedResult. This matches
     * the lists that offer ADD_CONTACT: contacts, email and phone.
     */
    private Intent contactIntent() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (result instanceof AddressBookParsedResult) {
            AddressBookParsedResult contact = (AddressBookParsedResult) result;
            intent.putExtra(ContactsContract.Intents.Insert.NAME, first(contact.getNames()))
                    .putExtra(ContactsContract.Intents.Insert.PHONE, first(contact.getPhoneNumbers()))
                    .putExtra(ContactsContract.Intents.Insert.EMAIL, first(contact.getEmails()))
                    .putExtra(ContactsContract.Intents.Insert.POSTAL, first(contact.getAddresses()))
                    .putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg())
                    .putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
        } else if (result instanceof EmailAddressParsedResult) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(((EmailAddressParsedResult) result).getTos()));
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, ((TelParsedResult) result).getNumber());
        }
        return intent;
    }

    private static String first(String[] values) {
        return values != null && values.length > 0 ? values[0] : null;
    }

    public void openUrl(String url) {
        // The in-app opener is used only when both the flag and linkOpener are set. Otherwise the
        // link goes to whichever app handles ACTION_VIEW.
        if (openInBrowser && linkOpener != null) {
            linkOpener.open(url);
        } else {
            openInApp(url);
        }
    }

    public void openInApp(String url) {
        // The URL is passed as the fallback text, so a link that no app takes can still open in
        // BrowserActivity.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), url);
    }

    /**
     * Only ActivityNotFoundException is caught; any other failure to start the activity reaches
     * the caller.
     */
    private void start(Intent intent, String text) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openFallback(activity, intent, text);
        }
    }

    /**
     * For an intent that no app takes: a web address opens in the app's own browser, anything
     * else is reported as failed.
     */
    public static void openFallback(Activity activity, Intent intent, String text) {
        // isNetworkUrl accepts only http and https addresses. A dial or map action passes its
        // display text, which is usually not such a URL, so those failures show the toast.
        if (URLUtil.isNetworkUrl(text)) {
            activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("url", text));
        } else {
            Toast.makeText(activity, R.string.intent_failed, Toast.LENGTH_LONG).show();
        }
    }
}
