/*
 * Parses scans with ZXing's ResultParser and makes the app's result handler for them. The
 * constants are the Bundle keys under which a parsed result travels to the create forms and the
 * encoder: a KEY_ name and a plain name that carry the same field hold the same key.
 */
package result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import barcode.ScanResult;
import parsed.WifiResult;

/**
 * Each KEY_ constant is assigned the very string of its plain counterpart, so a value put under
 * one name is read back under the other. Names declared only with KEY_, such as ALTITUDE, TO or
 * ATTENDEES, have no plain twin. NAME and KEY_NAMES hold different strings and are different
 * Bundle keys.
 */
public class ParsedResultFactory {
    public static final String TEXT = "ENCODE_DATA", KEY_TEXT = TEXT;
    public static final String BARCODE_FORMAT = "ENCODE_FORMAT", KEY_FORMAT = BARCODE_FORMAT;
    public static final String SSID = "SSID", KEY_SSID = SSID;
    public static final String PASSWORD = "PASSWORD", KEY_PASSWORD = PASSWORD;
    public static final String SECURITY = "SECURITY", KEY_NETWORK_TYPE = SECURITY;
    public static final String HIDDEN = "HIDDEN", KEY_HIDDEN = HIDDEN;
    public static final String LATITUDE = "LATITUDE", KEY_LATITUDE = LATITUDE;
    public static final String LONGITUDE = "LONGITUDE", KEY_LONGITUDE = LONGITUDE;
    public static final String KEY_ALTITUDE = "ALTITUDE";
    public static final String QUERY = "QUERY", KEY_QUERY = QUERY;
    public static final String PHONE_NUMBER = "PHONE_NUMBER", KEY_PHONE = PHONE_NUMBER;
    /**
     * Three names share the string BODY, so an SMS message and an e-mail body travel under the
     * same key and one Bundle cannot carry both.
     */
    public static final String BODY = "BODY", KEY_BODY = BODY, KEY_MESSAGE = BODY;
    public static final String SUBJECT = "SUBJECT", KEY_SUBJECT = SUBJECT;
    public static final String KEY_TO = "TO";
    public static final String SUMMARY = "SUMMARY", KEY_SUMMARY = SUMMARY;
    public static final String START_DATE_TIME = "START", KEY_START = START_DATE_TIME;
    public static final String END_DATE_TIME = "END", KEY_END = END_DATE_TIME;
    public static final String IS_ALL_DAY = "ALL_DAY", KEY_ALL_DAY = IS_ALL_DAY;
    public static final String LOCATION = "LOCATION", KEY_LOCATION = LOCATION;
    public static final String DESCRIPTION = "DESCRIPTION", KEY_DESCRIPTION = DESCRIPTION;
    public static final String KEY_ATTENDEES = "ATTENDEES";
    public static final String NAME = "NAME", KEY_NAME = NAME, KEY_NAMES = "NAMES";
    public static final String KEY_SORT_NAME = "SORT_NAME", KEY_NICKNAMES = "NICKNAMES";
    public static final String PHONES = "PHONES", KEY_PHONES = PHONES;
    public static final String EMAILS = "EMAILS", KEY_EMAILS = EMAILS;
    public static final String ADDRESSES = "ADDRESSES", KEY_ADDRESSES = ADDRESSES;
    /**
     * The singular KEY_ORGANIZATION and the plural ORGANIZATIONS are one key, as are NOTES and
     * KEY_NOTE.
     */
    public static final String ORGANIZATIONS = "ORGANIZATIONS", KEY_ORGANIZATION = ORGANIZATIONS;
    public static final String URLS = "URLS", KEY_URLS = URLS;
    public static final String NOTES = "NOTES", KEY_NOTE = NOTES;
    public static final String KEY_TITLE = "TITLE", KEY_BIRTHDAY = "BIRTHDAY", KEY_IMS = "IMS";

    public static ParsedResult parseResult(ScanResult result) {
        // The scan is rebuilt as a ZXing Result with no result points so that ResultParser can run
        // its parsers over it. The format goes along because some ZXing parsers, such as the
        // product one, look at it.
        return ResultParser.parseResult(new Result(result.getText(), result.getRawBytes(), null,
                result.getFormat(), result.getTimestamp()));
    }

    public static parsed.ParsedResult makeResultHandler(Activity activity, ScanResult result) {
        ParsedResult parsed = parseResult(result);
        // Only Wi-Fi content gets its own handler class. Every other type, text included, is
        // wrapped by the general parsed.ParsedResult together with the ZXing result it was parsed
        // into.
        if (parsed.getType() == com.google.zxing.client.result.ParsedResultType.WIFI) {
            return new WifiResult(activity, result, parsed);
        }
        return new parsed.ParsedResult(activity, result, parsed);
    }
}
