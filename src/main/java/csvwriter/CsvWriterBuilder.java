/*
 * Opens a CsvWriter on a file or on a Writer.
 */
package csvwriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class CsvWriterBuilder {
    /**
     * Stacks a file output stream, a charset encoder and a buffer under the writer; if the file
     * cannot be opened, the IOException reaches the caller and no CsvWriter is built.
     */
    public CsvWriter forFile(File file, Charset charset) throws IOException {
        return forWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset)));
    }

    /**
     * Wraps the given writer without adding a buffer, so the caller chooses its buffering and
     * encoding.
     */
    public CsvWriter forWriter(Writer writer) {
        return new CsvWriter(writer);
    }
}
