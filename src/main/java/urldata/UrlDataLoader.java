/*
 * Fetches the title of the page a scanned link points to, in the background, shows it in the
 * given view and stores it as the scan's details in the history.
 */
package urldata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.history.HistoryManager;

public class UrlDataLoader {
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    public interface Callback {
        void onDataLoaded(Collection<Spannable> data, int count);
    }

    public static void load(TextView target, String url, HistoryManager history, Context context, boolean force, Callback callback) {
        // A null link returns before any thread starts, so the callback never runs.
        if (url == null) {
            return;
        }
        // The handler is bound to the main looper, not the caller's, so the view update and the
        // callback below run on the UI thread whichever thread calls load.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String title = fetchTitle(url);
            // When no title is found, nothing is stored, shown or reported. The callback fires
            // only on success, with a one-item list and a count of 1.
            if (title != null) {
                history.appendDetails(url, title);
                main.post(() -> {
                    target.setText(title);
                    callback.onDataLoaded(Collections.singletonList(new SpannableString(title)), 1);
                });
            }
        }).start();
    }

    static String fetchTitle(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                // Only the first 65536 bytes are read and searched, so a title lying beyond them
                // is not found. The loop stops when the buffer is full or read returns zero or -1.
                byte[] head = new byte[65536];
                int length = 0;
                for (int n; length < head.length && (n = in.read(head, length, head.length - length)) > 0; ) {
                    length += n;
                }
                // The bytes are decoded as UTF-8 whatever charset the page declares. The pattern
                // takes the first title element's text up to the next '<'.
                Matcher matcher = TITLE.matcher(new String(head, 0, length, StandardCharsets.UTF_8));
                return matcher.find() ? matcher.group(1).trim() : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a 5000 ms timeout or an HTTP error status,
            // yields null, the same as a page without a title.
            return null;
        }
    }
}
