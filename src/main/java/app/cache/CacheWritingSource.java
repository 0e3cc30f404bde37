/*
 * Wraps a source so that every chunk read from it is also copied into a cache sink that belongs to
 * a CacheRequest. The closed flag lets only the first of three endings act: reaching end of stream
 * closes the cache sink, a read failure aborts the request, and close() aborts unless the rest of
 * the stream can be drained within 100 ms.
 */
package app.cache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheRequest;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Source;
import okio.Timeout;

public final class CacheWritingSource implements Source {
    /**
     * Once set, later end-of-stream or error paths no longer close the cache sink or abort the
     * request again.
     */
    public boolean closed;
    public final BufferedSource source;
    public final CacheRequest cacheRequest;
    public final BufferedSink cacheSink;

    @Override
    public long read(Buffer buffer, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "sink");
        long read;
        try {
            read = this.source.read(buffer, byteCount);
        } catch (IOException e) {
            if (!this.closed) {
                this.closed = true;
                this.cacheRequest.abort();
            }
            throw e;
        }
        if (read == -1) {
            if (!this.closed) {
                this.closed = true;
                this.cacheSink.close();
            }
            return -1L;
        }
        // mirror the bytes just read into the cache body
        buffer.copyTo(this.cacheSink.getBuffer(), buffer.size() - read, read);
        this.cacheSink.emitCompleteSegments();
        return read;
    }

    public CacheWritingSource(BufferedSource source, CacheRequest cacheRequest, BufferedSink cacheSink) {
        this.source = source;
        this.cacheRequest = cacheRequest;
        this.cacheSink = cacheSink;
    }

    @Override
    public Timeout timeout() {
        return this.source.timeout();
    }

    @Override
    public void close() throws IOException {
        // Util.discard drains the remaining bytes through read() above, which copies them to the
        // cache and closes the sink at end of stream. The entry is aborted only if that draining
        // does not finish within 100 ms.
        if (!this.closed && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
            this.closed = true;
            this.cacheRequest.abort();
        }
        this.source.close();
    }
}
