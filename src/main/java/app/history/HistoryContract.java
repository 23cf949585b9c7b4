/*
 * Addresses of the history store (HistoryProvider): the rows, the highest sorting order, and the
 * reordering of favourites.
 */
package app.history;

import android.net.Uri;

public class HistoryContract {
    public static final String AUTHORITY = "com.mobile.scan.barcodes.historyqrs.xzvqwerfbsdfh.provide";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
    public static final Uri MAX_SORTING_ORDER_URI = Uri.parse("content://" + AUTHORITY + "/max_sorting_order");
    public static final Uri STATS_URI = Uri.parse("content://" + AUTHORITY + "/stats");
}
