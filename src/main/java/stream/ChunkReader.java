package stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a chunked search answer: a sequence of chunks, each written as its length in characters,
 * ';' and the chunk text. An answer that does not start with a length (such as a full HTML page)
 * is returned whole as one chunk.
 */
public class ChunkReader {
    private final BufferedReader reader;

    public ChunkReader(InputStream input) {
        reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    /**
     * Returns the next chunk, or null at the end of the stream.
     */
    public StringBuilder readChunk() throws IOException {
        StringBuilder chunk = new StringBuilder();
        int c = reader.read();
        while (c != -1 && Character.isWhitespace(c)) {
            c = reader.read();
        }
        if (c == -1) {
            return null;
        }
        while (c != -1 && c != ';' && Character.isDigit(c)) {
            chunk.append((char) c);
            c = reader.read();
        }
        if (c != ';' || chunk.length() == 0) {
            if (c != -1) {
                chunk.append((char) c);
            }
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                chunk.append(buffer, 0, read);
            }
            return chunk;
        }
        int length = Integer.parseInt(chunk.toString());
        chunk.setLength(0);
        char[] buffer = new char[8192];
        while (chunk.length() < length) {
            int read = reader.read(buffer, 0, Math.min(buffer.length, length - chunk.length()));
            if (read == -1) {
                break;
            }
            chunk.append(buffer, 0, read);
        }
        return chunk;
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
        }
    }
}
