/*
 * Opens a CsvReader on a stream.
 */
package csvreader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class CsvReaderBuilder {
    public CsvReader forStream(InputStream stream, Charset charset) {
        // The caller picks the charset and owns the reader; closing the CsvReader closes the
        // stream too.
        return new CsvReader(new InputStreamReader(stream, charset));
    }
}
