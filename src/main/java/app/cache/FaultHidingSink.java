/*
 * Forwards writes, flushes and closes to a delegate sink but never lets an IOException escape. The
 * first failure sets hasErrors and hands the exception to onException, and after that every call
 * skips the delegate. Writes made after a failure still consume their bytes from the source
 * buffer, so callers see the data as written.
 */
package app.cache;

import java.io.EOFException;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public class FaultHidingSink extends ForwardingSink {
    /**
     * No path clears this flag, so the callback runs at most once per sink.
     */
    public boolean hasErrors;
    public final Function1<IOException, Unit> onException;

    @Override
    public void close() {
        if (!this.hasErrors) {
            try {
                this.delegate().close();
            } catch (IOException e) {
                this.hasErrors = true;
                this.onException.invoke(e);
            }
        }
    }

    @Override
    public void flush() {
        if (!this.hasErrors) {
            try {
                this.delegate().flush();
            } catch (IOException e) {
                this.hasErrors = true;
                this.onException.invoke(e);
            }
        }
    }

    @Override
    public void write(Buffer buffer, long byteCount) throws EOFException {
        Intrinsics.checkNotNullParameter(buffer, "source");
        if (this.hasErrors) {
            // Skipping drains byteCount bytes, so the caller's buffer shrinks as if the write had
            // succeeded. Buffer.skip throws EOFException when the buffer holds fewer bytes than
            // that.
            buffer.skip(byteCount);
            return;
        }
        try {
            Intrinsics.checkNotNullParameter(buffer, "source");
            this.delegate().write(buffer, byteCount);
        } catch (IOException e) {
            this.hasErrors = true;
            this.onException.invoke(e);
        }
    }

    public FaultHidingSink(Sink sink, Function1<? super IOException, Unit> onException) {
        super(sink);
        Intrinsics.checkNotNullParameter(sink, "delegate");
        this.onException = (Function1<IOException, Unit>) onException;
    }
}
