/*
 * One row of a history list: a day header or a scan, at a position of the list's cursor.
 */
package app.history;

public class HistoryRow {
    public final int position;
    public final boolean header;
    public boolean selected;
    public boolean pending;

    public HistoryRow(int position, boolean header) {
        this.position = position;
        this.header = header;
    }
}
