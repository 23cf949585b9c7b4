/*
 * The fields of one CSV row.
 */
package csvreader;

import java.util.List;

public class CsvRow {
    private final List<String> fields;

    CsvRow(List<String> fields) {
        this.fields = fields;
    }

    /**
     * At least 1 for a row from CsvReader, which adds the last field even when empty, so a blank
     * line gives one empty field.
     */
    public int getFieldCount() {
        return fields.size();
    }

    public String getField(int index) {
        // Zero-based; an index at or past getFieldCount throws IndexOutOfBoundsException from
        // List.get.
        return fields.get(index);
    }
}
