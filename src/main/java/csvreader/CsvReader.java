/*
 * Reads CSV (RFC 4180) row by row: a quoted field may hold commas, doubled quotes and line breaks;
 * rows end with CRLF, LF or CR.
 */
package csvreader;

import java.io.Closeable;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader implements Closeable {
    private final PushbackReader reader;

    CsvReader(Reader reader) {
        this.reader = new PushbackReader(reader, 1);
    }

    /** The next row, or null at the end of the input. */
    public CsvRow nextRow() throws IOException {
        int c = reader.read();
        if (c == -1) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        while (true) {
            if (quoted) {
                if (c == -1) {
                    break;
                } else if (c != '"') {
                    field.append((char) c);
                } else if ((c = reader.read()) == '"') {
                    field.append('"');
                } else {
                    quoted = false;
                    continue;
                }
            } else if (c == '"' && field.length() == 0) {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\r' || c == '\n' || c == -1) {
                if (c == '\r' && (c = reader.read()) != '\n' && c != -1) {
                    reader.unread(c);
                }
                break;
            } else {
                field.append((char) c);
            }
            c = reader.read();
        }
        fields.add(field.toString());
        return new CsvRow(fields);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
