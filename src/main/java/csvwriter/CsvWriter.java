/*
 * Writes CSV (RFC 4180): fields apart by commas, rows ended by CRLF, and a field holding a comma,
 * a quote or a line break put in quotes with its quotes doubled.
 */
package csvwriter;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

public class CsvWriter implements Closeable {
    private final Writer writer;
    private boolean rowStarted = false;

    CsvWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeField(String value) throws IOException {
        if (rowStarted) {
            writer.write(',');
        }
        rowStarted = true;
        if (value.contains(",") || value.contains("\"") || value.contains("\r") || value.contains("\n")) {
            writer.write('"' + value.replace("\"", "\"\"") + '"');
        } else {
            writer.write(value);
        }
    }

    public void endRow() throws IOException {
        writer.write("\r\n");
        rowStarted = false;
    }

    public void flush() throws IOException {
        writer.flush();
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
