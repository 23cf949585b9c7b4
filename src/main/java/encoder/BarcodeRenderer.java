/*
 * Turns the Bundle a create form builds (ENCODE_TYPE plus its fields) into the text of a code in
 * the form ZXing's result parsers read back, and draws codes with ZXing's MultiFormatWriter.
 */
package encoder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import barcode.ScanResult;
import parsed.ParsedResult;

import static result.ParsedResultFactory.*;

public class BarcodeRenderer {
    /**
     * Defaults to QR_CODE. The constructor replaces it when the Bundle carries BARCODE_FORMAT, and
     * that value must name a BarcodeFormat constant or valueOf throws IllegalArgumentException.
     */
    public BarcodeFormat format = BarcodeFormat.QR_CODE;
    private final String contents;
    private final int dimension;

    public BarcodeRenderer(Activity activity, Bundle data, int dimension, boolean useVCard) throws WriterException {
        this.dimension = dimension;
        if (data.getString(BARCODE_FORMAT) != null) {
            format = BarcodeFormat.valueOf(data.getString(BARCODE_FORMAT));
        }
        // The text is built once here; getContents, getDisplayContents and encodeAsBitmap all read
        // this value and never rebuild it.
        contents = encodeContents(data);
    }

    static String encodeContents(Bundle data) {
        // A missing ENCODE_TYPE counts as TEXT_TYPE, and any type not matched below also falls to
        // default, which returns TEXT unchanged, or null when TEXT is absent.
        String type = data.getString("ENCODE_TYPE", "TEXT_TYPE");
        switch (type) {
            case "EMAIL_TYPE":
                String query = (data.getString(SUBJECT, "").isEmpty() ? "" : "&subject=" + Uri.encode(data.getString(SUBJECT)))
                        + (data.getString(BODY) == null ? "" : "&body=" + Uri.encode(data.getString(BODY)));
                return "mailto:" + data.getString(TEXT) + query.replaceFirst("^&", "?");
            case "PHONE_TYPE":
                // Strips one leading lowercase "tel:" so that a number typed with the prefix does
                // not get it twice: "tel:123" and "123" both give tel:123.
                return "tel:" + data.getString(TEXT).replaceFirst("^tel:", "");
            case "SMS_TYPE":
                // The body follows a colon and is not encoded: number 555 with body hi gives
                // smsto:555:hi.
                return "smsto:" + data.getString(PHONE_NUMBER) + (data.getString(BODY) == null ? "" : ":" + data.getString(BODY));
            case "CONTACT_TYPE":
                // Fields are written in a fixed order, and each value is escaped. An empty or
                // absent field is left out, and the last append closes the card, so NAME Ann alone
                // gives MECARD:N:Ann;;.
                StringBuilder card = new StringBuilder("MECARD:");
                field(card, "N", data.get(NAME));
                field(card, "ORG", data.get(ORGANIZATIONS));
                field(card, "TEL", data.get(PHONES));
                field(card, "EMAIL", data.get(EMAILS));
                field(card, "ADR", data.get(ADDRESSES));
                field(card, "URL", data.get(URLS));
                field(card, "NOTE", data.get(NOTES));
                return card.append(';').toString();
            case "LOCATION_TYPE":
                String label = data.getString(QUERY);
                // Absent coordinates read as 0.0, and the label is appended without encoding: 1.5,
                // -2 and an empty label give geo:1.5,-2.0.
                return "geo:" + data.getDouble(LATITUDE) + "," + data.getDouble(LONGITUDE)
                        + (label == null || label.isEmpty() ? "" : "?q=" + label);
            case "WIFI_TYPE":
                // SSID and password are escaped, but the security type is not. The final ";"
                // closes the record: Home, WPA and p;w give WIFI:S:Home;T:WPA;P:p\;w;; and a
                // hidden network adds H:true; before the closing ";".
                return "WIFI:S:" + escape(data.getString(SSID)) + ";T:" + data.getString(SECURITY)
                        + ";P:" + escape(data.getString(PASSWORD)) + ";" + (data.getBoolean(HIDDEN) ? "H:true;" : "") + ";";
            case "CALENDAR_EVENT":
                boolean allDay = data.getBoolean(IS_ALL_DAY);
                // Lines are joined with CRLF. The start and end must be Calendars in the Bundle,
                // because date() reads them directly and throws on a missing one.
                return "BEGIN:VEVENT\r\nSUMMARY:" + data.getString(SUMMARY, "")
                        + "\r\nDTSTART" + date((Calendar) data.getSerializable(START_DATE_TIME), allDay)
                        + "\r\nDTEND" + date((Calendar) data.getSerializable(END_DATE_TIME), allDay)
                        + "\r\nLOCATION:" + data.getString(LOCATION, "")
                        + "\r\nDESCRIPTION:" + data.getString(DESCRIPTION, "") + "\r\nEND:VEVENT\r\n";
            default:
                return data.getString(TEXT);
        }
    }

    /** Adds one MECARD field per non-empty value; a value may be a String, a String[] or a list. */
    private static void field(StringBuilder card, String name, Object value) {
        List<?> values = value instanceof String[] ? Arrays.asList((String[]) value)
                : value instanceof ArrayList ? (List<?>) value : Arrays.asList(value);
        for (Object item : values) {
            if (item != null && !item.toString().isEmpty()) {
                card.append(name).append(':').append(escape(item.toString())).append(';');
            }
        }
    }

    private static String escape(String value) {
        // Puts a backslash before each backslash, semicolon, comma, colon or double quote, so a;b
        // becomes a\;b. Null gives an empty string, which leaves that field empty.
        return value == null ? "" : value.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    private static String date(Calendar calendar, boolean allDay) {
        // An all-day event prints the local calendar date after ;VALUE=DATE:. A timed event is
        // converted to UTC and gets the T separator and a trailing Z, so the time stays correct in
        // any time zone.
        SimpleDateFormat format = new SimpleDateFormat(allDay ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'", Locale.US);
        if (!allDay) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return (allDay ? ";VALUE=DATE:" : ":") + format.format(calendar.getTime());
    }

    public String getContents() {
        return contents;
    }

    public String getDisplayContents() {
        // Runs the built text back through ZXing's ResultParser, so the text shown is what a
        // scanner would display for the same code.
        return ResultParser.parseResult(new Result(contents, null, null, format)).getDisplayResult();
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        return draw(contents, format, dimension, dimension);
    }

    public static Bitmap render(ScanResult result, float heightRatio, int width) throws WriterException {
        // The height comes from the width: 300 wide at ratio 0.5 draws 300 x 150.
        return draw(result.getText(), result.getFormat(), width, Math.round(width * heightRatio));
    }

    private static Bitmap draw(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets text outside the writer's default character set be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (ParsedResult.TWO_D.contains(format)) {
            // a 2D code gets a small margin; a 1D code keeps the quiet zone its writer leaves
            hints.put(EncodeHintType.MARGIN, 1);
        }
        // ZXing's Data Matrix writer ignores MARGIN: its bare symbol, one pixel a module, is framed here
        boolean bare = format == BarcodeFormat.DATA_MATRIX;
        // Apart from Data Matrix, the writer scales the code to at least the requested size, and
        // may return a larger matrix when the code needs more room.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, bare ? 0 : width, bare ? 0 : height, hints);
        if (bare) {
            matrix = framed(matrix, width, height);
        }
        // Each set module becomes an opaque black pixel and each unset one opaque white, row by
        // row. The bitmap takes the matrix's own size, which can be larger than requested.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        return bitmap;
    }

    /** Scales a bare symbol into a matrix of at least width x height, with one module of white around it. */
    private static BitMatrix framed(BitMatrix symbol, int width, int height) {
        // The module is the largest whole scale at which the symbol, plus one module on each side,
        // fits both sides, with 1 as the minimum. Example: an 18 x 18 symbol at 200 x 200 gives
        // 200 / 20 = 10, so the symbol covers 180 px with an offset of 10.
        int module = Math.max(1, Math.min(width / (symbol.getWidth() + 2), height / (symbol.getHeight() + 2)));
        // When even one pixel per module does not fit, the matrix grows past the requested size: a
        // 10 px target with an 18-module symbol becomes 20 x 20.
        BitMatrix framed = new BitMatrix(Math.max(width, (symbol.getWidth() + 2) * module), Math.max(height, (symbol.getHeight() + 2) * module));
        // Leftover space is split evenly, so the symbol is centred; an odd remainder puts the
        // extra pixel on the right or bottom.
        int left = (framed.getWidth() - symbol.getWidth() * module) / 2;
        int top = (framed.getHeight() - symbol.getHeight() * module) / 2;
        for (int y = 0; y < symbol.getHeight(); y++) {
            for (int x = 0; x < symbol.getWidth(); x++) {
                if (symbol.get(x, y)) {
                    framed.setRegion(left + x * module, top + y * module, module, module);
                }
            }
        }
        return framed;
    }
}
