/*
 * Turns a scan result into a Bundle and a numeric message ID for the screen that shows it. The
 * text is parsed once. For non-QR formats the bundle carries the raw text and format name, and the
 * ID is offset past QR_TYPES. For QR codes the parsed type picks which fields go under the KEY_
 * constants, along with an ENCODE_TYPE and sometimes ENCODE_DATA. Callers receive the bundle, the
 * parsed result and the boxed ID at indexes 0, 1 and 2, and must cast them in that order.
 */
package app.qrcode;

import static result.ParsedResultFactory.KEY_ADDRESSES;
import static result.ParsedResultFactory.KEY_ALL_DAY;
import static result.ParsedResultFactory.KEY_ALTITUDE;
import static result.ParsedResultFactory.KEY_ATTENDEES;
import static result.ParsedResultFactory.KEY_BIRTHDAY;
import static result.ParsedResultFactory.KEY_BODY;
import static result.ParsedResultFactory.KEY_DESCRIPTION;
import static result.ParsedResultFactory.KEY_EMAILS;
import static result.ParsedResultFactory.KEY_END;
import static result.ParsedResultFactory.KEY_FORMAT;
import static result.ParsedResultFactory.KEY_HIDDEN;
import static result.ParsedResultFactory.KEY_IMS;
import static result.ParsedResultFactory.KEY_LATITUDE;
import static result.ParsedResultFactory.KEY_LOCATION;
import static result.ParsedResultFactory.KEY_LONGITUDE;
import static result.ParsedResultFactory.KEY_MESSAGE;
import static result.ParsedResultFactory.KEY_NAME;
import static result.ParsedResultFactory.KEY_NAMES;
import static result.ParsedResultFactory.KEY_NICKNAMES;
import static result.ParsedResultFactory.KEY_NETWORK_TYPE;
import static result.ParsedResultFactory.KEY_NOTE;
import static result.ParsedResultFactory.KEY_ORGANIZATION;
import static result.ParsedResultFactory.KEY_PASSWORD;
import static result.ParsedResultFactory.KEY_PHONE;
import static result.ParsedResultFactory.KEY_PHONES;
import static result.ParsedResultFactory.KEY_QUERY;
import static result.ParsedResultFactory.KEY_SORT_NAME;
import static result.ParsedResultFactory.KEY_SSID;
import static result.ParsedResultFactory.KEY_START;
import static result.ParsedResultFactory.KEY_SUBJECT;
import static result.ParsedResultFactory.KEY_SUMMARY;
import static result.ParsedResultFactory.KEY_TEXT;
import static result.ParsedResultFactory.KEY_TITLE;
import static result.ParsedResultFactory.KEY_TO;
import static result.ParsedResultFactory.KEY_URLS;

import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import barcode.ScanResult;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.Calendar;

import result.ParsedResultFactory;

import qr.create.QrTypes;

/**
 * Holds no state; everything happens in the static method.
 */
public class ResultBundleMapper {


    /**
     * Build bundle to carry barcode scan result
     * @param res the scan result
     * @return Object array of 3 objects: Bundle, ParsedResult, messageID
     */
    public static Object[] toBundleArray(ScanResult res) {
        // Parsed before branching, so the parsed result is returned for non-QR formats too.
        ParsedResult p = ParsedResultFactory.parseResult(res);
        int messageID;
        Bundle bundle = new Bundle();
        //Parse barcodes to type
        if (res.getFormat() != BarcodeFormat.QR_CODE) {
            bundle.putString(KEY_TEXT, res.getText());
            bundle.putString(KEY_FORMAT, res.getFormat().toString());
            // last trails the loop index and ends at OTHER_FORMATS.length - 1 after a full pass
            // without a match.
            int last = 0;
            for (messageID = 0; messageID < QrTypes.randomTypes.length; messageID++) {
                // Check all OTHER_FORMATS and get corresponding MessageID
                if (res.getFormat().toString().equalsIgnoreCase(QrTypes.randomTypes[messageID].toString())) {
                    break;
                }
                last = messageID;
            }
            // No match: fall back to the last checked format
            if (messageID == QrTypes.randomTypes.length) {
                // With no match, messageID would equal the array length, so the last index is used
                // instead; with an empty OTHER_FORMATS both are 0.
                messageID = last;
            }
            // Keeps non-QR IDs apart from the QR IDs; a match at index 3 yields QR_TYPES.length +
            // 3.
            messageID += QrTypes.icons.length;
        } else {
            // Each case casts p to the result class for its type and sets its own messageID and
            // ENCODE_TYPE.
            switch (p.getType()) {
                case URI:
                    // A URI is carried as plain text under ENCODE_DATA, with ID 1 and TEXT_TYPE.
                    bundle.putString("ENCODE_DATA", ((URIParsedResult) p).getURI());
                    messageID = 1;
                    bundle.putString("ENCODE_TYPE", "TEXT_TYPE");
                    break;
                case WIFI:
                    WifiParsedResult wifi = (WifiParsedResult) p;
                    bundle.putString(KEY_SSID, wifi.getSsid());
                    bundle.putString(KEY_PASSWORD, wifi.getPassword());
                    bundle.putString(KEY_NETWORK_TYPE, wifi.getNetworkEncryption());
                    // Hidden network flag stored as a boolean, not a string.
                    bundle.putBoolean(KEY_HIDDEN, wifi.isHidden());
                    messageID = 9;
                    bundle.putString("ENCODE_TYPE", "WIFI_TYPE");
                    break;
                case GEO:
                    GeoParsedResult geo = (GeoParsedResult) p;
                    bundle.putDouble(KEY_LATITUDE, geo.getLatitude());
                    bundle.putDouble(KEY_LONGITUDE, geo.getLongitude());
                    bundle.putDouble(KEY_ALTITUDE, geo.getAltitude());
                    bundle.putString(KEY_QUERY, geo.getQuery());
                    messageID = 6;
                    bundle.putString("ENCODE_TYPE", "LOCATION_TYPE");
                    break;
                case TEL:
                    TelParsedResult tel = (TelParsedResult) p;
                    // Both the tel URI and the bare number are stored, under different keys.
                    bundle.putString("ENCODE_DATA", tel.getTelURI());
                    bundle.putString(KEY_PHONE, tel.getNumber());
                    messageID = 7;
                    bundle.putString("ENCODE_TYPE", "PHONE_TYPE");
                    break;
                case SMS:
                    SMSParsedResult sms = (SMSParsedResult) p;
                    // Only the first recipient is carried, which assumes the numbers array has at
                    // least one entry.
                    bundle.putString(KEY_PHONE, sms.getNumbers()[0]);
                    bundle.putString(KEY_MESSAGE, sms.getBody());
                    bundle.putString(KEY_SUBJECT, sms.getSubject());
                    messageID = 5;
                    bundle.putString("ENCODE_TYPE", "SMS_TYPE");
                    break;
                case CALENDAR:
                    CalendarParsedResult vevent = (CalendarParsedResult) p;
                    String description = vevent.getDescription();
                    String organizer = vevent.getOrganizer();
                    bundle.putString(KEY_SUMMARY, vevent.getSummary());
                    // Start and end are wrapped in Calendar objects so they can travel through the
                    // bundle as Serializable; an event without an end ends at its start.
                    Calendar startEvent = Calendar.getInstance();
                    Calendar endEvent = Calendar.getInstance();
                    startEvent.setTime(vevent.getStart());
                    endEvent.setTime(vevent.getEnd() != null ? vevent.getEnd() : vevent.getStart());
                    bundle.putSerializable(KEY_START, startEvent);
                    bundle.putSerializable(KEY_END, endEvent);
                    bundle.putBoolean(KEY_ALL_DAY, vevent.isStartAllDay());
                    bundle.putString(KEY_LOCATION, vevent.getLocation());
                    bundle.putString(KEY_DESCRIPTION, description);
                    // The attendees array is stored as returned and may be null.
                    bundle.putStringArray(KEY_ATTENDEES, vevent.getAttendees());
                    messageID = 8;
                    bundle.putString("ENCODE_TYPE", "CALENDAR_EVENT");
                    break;
                case ADDRESSBOOK:
                    // Retrieve the information from the contact entry
                    AddressBookParsedResult addressBookParsedResult = (AddressBookParsedResult) p;
                    String[] pronunciations = {addressBookParsedResult.getPronunciation()};
                    // The first pronunciation serves as the sort name, or null when there is none.
                    String pronunciation = (pronunciations != null && pronunciations.length >= 1)
                            ? pronunciations[0] : null;
                    // KEY_NAME is set only when a first name exists; otherwise the key is missing
                    // from the bundle rather than null.
                    if (addressBookParsedResult.getNames() != null
                            && addressBookParsedResult.getNames().length > 0) {
                        bundle.putString(KEY_NAME, addressBookParsedResult.getNames()[0]);
                    }
                    // The array fields are copied as returned by the parsed contact, null
                    // included.
                    bundle.putStringArray(KEY_NAMES, addressBookParsedResult.getNames());
                    bundle.putStringArray(KEY_ORGANIZATION, new String[]{addressBookParsedResult.getOrg()});
                    bundle.putStringArray(KEY_PHONES, addressBookParsedResult.getPhoneNumbers());
                    bundle.putStringArray(KEY_EMAILS, addressBookParsedResult.getEmails());
                    bundle.putStringArray(KEY_ADDRESSES, addressBookParsedResult.getAddresses());
                    bundle.putString(KEY_TITLE, addressBookParsedResult.getTitle());
                    bundle.putStringArray(KEY_URLS, addressBookParsedResult.getURLs());
                    bundle.putString(KEY_SORT_NAME, pronunciation);
                    bundle.putString(KEY_NOTE, addressBookParsedResult.getNote());
                    bundle.putStringArray(KEY_NICKNAMES, addressBookParsedResult.getNicknames());
                    bundle.putString(KEY_BIRTHDAY, addressBookParsedResult.getBirthday());
                    bundle.putString(KEY_IMS, addressBookParsedResult.getInstantMessenger());
                    messageID = 3;
                    bundle.putString("ENCODE_TYPE", "CONTACT_TYPE");
                    break;
                case EMAIL_ADDRESS:
                    EmailAddressParsedResult email = (EmailAddressParsedResult) p;
                    // The recipient goes under KEY_TO and the address itself under ENCODE_DATA.
                    bundle.putStringArray(KEY_TO, email.getTos());
                    bundle.putString("ENCODE_DATA", email.getEmailAddress());
                    bundle.putString(KEY_SUBJECT, email.getSubject());
                    bundle.putString(KEY_BODY, email.getBody());
                    messageID = 4;
                    bundle.putString("ENCODE_TYPE", "EMAIL_TYPE");
                    break;
                case ISBN:
                    ISBNParsedResult isbn = (ISBNParsedResult) p;
                    // ISBN and PRODUCT share ID 11 and TEXT_TYPE; ISBN stores the bare number.
                    bundle.putString(KEY_TEXT, isbn.getISBN());
                    messageID = 11;
                    bundle.putString("ENCODE_TYPE", "TEXT_TYPE");
                    break;
                case PRODUCT:
                    // Products use the formatted display text rather than the raw scan.
                    bundle.putString(KEY_TEXT, p.getDisplayResult());
                    messageID = 11;
                    bundle.putString("ENCODE_TYPE", "TEXT_TYPE");
                    break;
                default:
                    // Any other parsed type, including plain text, falls back to ID 2 with the raw
                    // scan text.
                    messageID = 2;
                    bundle.putString("ENCODE_DATA", res.getText());
                    bundle.putString("ENCODE_TYPE", "TEXT_TYPE");
                    break;
            }
        }
        // messageID is autoboxed to Integer in the array.
        return new Object[]{bundle, p, messageID};

    }
}
