package app.cache;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.*;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.*;
import okhttp3.internal.cache.CacheRequest;

import okio.*;

import org.junit.Test;

public class CacheTest {
    private static boolean cacheable(String requestControl, int code, String... headers) {
        Request request = new Request.Builder().url("https://localhost/").header("Cache-Control", requestControl).build();
        Response.Builder b = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m");
        for (int i = 0; i < headers.length; i += 2) {
            b.addHeader(headers[i], headers[i + 1]);
        }
        return CacheStrategy.isCacheable(b.build(), request);
    }

    @Test
    public void statusCodesDecideWhatIsStored() {
        for (int code : new int[]{200, 301, 404}) {
            assertTrue("" + code, cacheable("", code));
        }
        for (int code : new int[]{201, 302, 307}) {
            assertFalse("" + code, cacheable("", code));
        }
    }

    @Test
    public void headersAllowTemporaryRedirectsAndNoStoreForbids() {
        assertTrue(cacheable("", 302, "Expires", "Thu, 01 Jan 2099 00:00:00 GMT"));
        assertTrue(cacheable("", 307, "Cache-Control", "max-age=60"));
        assertTrue(cacheable("", 302, "Cache-Control", "public"));
        assertTrue(cacheable("", 307, "Cache-Control", "private"));
        assertFalse(cacheable("", 307, "Cache-Control", "max-age=60, no-store"));
        assertFalse(cacheable("no-store", 200));
    }

    static class Entry implements CacheRequest {
        final Buffer body = new Buffer();
        boolean closed;
        int aborts;
        final Sink sink = new ForwardingSink(body) {
            @Override
            public void close() throws IOException {
                closed = true;
                super.close();
            }
        };

        @Override
        public Sink body() {
            return sink;
        }

        @Override
        public void abort() {
            aborts++;
        }
    }

    static class Failing implements Source, Sink {
        int calls;
        boolean closed;

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            calls++;
            throw new IOException("read");
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            calls++;
            throw new IOException("write");
        }

        @Override
        public void flush() throws IOException {
            calls++;
            throw new IOException("flush");
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private static CacheWritingSource writing(Source source, Entry entry) {
        return new CacheWritingSource(Okio.buffer(source), entry, Okio.buffer(entry.sink));
    }

    @Test
    public void cacheWritingSourceCopiesTheBodyAndFinishesTheEntryOnce() throws IOException {
        Entry entry = new Entry();
        BufferedSource read = Okio.buffer(writing(new Buffer().writeUtf8("hello cache"), entry));
        assertEquals("hello cache", read.readUtf8());
        assertTrue(entry.closed);
        assertEquals("hello cache", entry.body.readUtf8());
        read.close();
        assertEquals(0, entry.aborts);

        Entry early = new Entry();
        writing(new Buffer().writeUtf8("rest"), early).close();
        assertTrue(early.closed);
        assertEquals("rest", early.body.readUtf8());
        assertEquals(0, early.aborts);
    }

    @Test
    public void cacheWritingSourceAbortsTheEntryOnFailures() throws IOException {
        Entry entry = new Entry();
        CacheWritingSource source = writing(new Failing(), entry);
        for (int i = 0; i < 2; i++) {
            assertThrows(IOException.class, () -> source.read(new Buffer(), 10));
        }
        assertEquals(1, entry.aborts);
        assertFalse(entry.closed);

        Entry closing = new Entry();
        Failing failing = new Failing();
        writing(failing, closing).close();
        assertTrue(closing.aborts > 0);
        assertFalse(closing.closed);
        assertTrue(failing.closed);
    }

    @Test
    public void faultHidingSinkReportsTheFirstFailureAndThenSwallowsEverything() throws IOException {
        List<IOException> errors = new ArrayList<>();
        Function1<IOException, Unit> report = e -> {
            errors.add(e);
            return Unit.INSTANCE;
        };
        Buffer out = new Buffer();
        FaultHidingSink good = new FaultHidingSink(out, report);
        good.write(new Buffer().writeUtf8("abc"), 3);
        good.flush();
        assertEquals("abc", out.readUtf8());

        Failing failing = new Failing();
        FaultHidingSink sink = new FaultHidingSink(failing, report);
        Buffer data = new Buffer().writeUtf8("abcd");
        sink.write(data, 4);
        assertEquals(1, errors.size());
        assertEquals("write", errors.get(0).getMessage());
        sink.write(data, 4);
        assertEquals(0, data.size());
        sink.flush();
        sink.close();
        assertEquals(1, failing.calls);
        assertFalse(failing.closed);
        assertEquals(1, errors.size());

        new FaultHidingSink(new Failing(), report).flush();
        assertEquals("flush", errors.get(1).getMessage());
    }
}
