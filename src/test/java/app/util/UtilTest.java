/*
 * Pins the behaviour of the AppUtil and RangeUtil helpers under Robolectric. It covers bounded
 * parsing of system properties, Opus codec-specific data built from a header, Kotlin-style ranges
 * and coercion, reuse of cancellable continuations, and the trace and log wrappers. Every property
 * case uses the single key P, and clear() removes it after each test so a value set in one case
 * never leaks into another.
 */
package app.util;

import static org.junit.Assert.*;

import android.util.Log;

import java.nio.*;
import java.util.*;

import kotlin.coroutines.*;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.DispatchedContinuation;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private static final String P = "t1.util.prop";

    @After
    public void clear() {
        System.clearProperty(P);
    }

    /**
     * Sets P before reading it back, so callers reach the parse-and-check path; def only matters
     * when P is unset, as in the first assertion of the next test.
     */
    private static long longOf(String value, long def, long min, long max) {
        System.setProperty(P, value);
        return AppUtil.getLongProperty(P, def, min, max);
    }

    /**
     * Runs r expecting an IllegalStateException and returns its message so the exact text can be
     * compared; if r returns normally, assertThrows fails the test instead.
     */
    private static String error(Runnable r) {
        return assertThrows(IllegalStateException.class, r::run).getMessage();
    }

    @Test
    public void longPropertiesParseWithinBoundsOrFail() {
        // P is unset here, so the default 7 comes back even though it lies outside 0..5: bounds
        // are checked only against a parsed value.
        assertEquals(7, AppUtil.getLongProperty(P, 7, 0, 5));
        assertEquals(42, longOf("42", 0, 0, 100));
        assertEquals(5, longOf("+5", 0, 0, 100));
        // Both extremes of long parse, so parsing does not go through a narrower type.
        assertEquals(Long.MIN_VALUE, longOf("-9223372036854775808", 0, Long.MIN_VALUE, Long.MAX_VALUE));
        assertEquals(Long.MAX_VALUE, longOf("9223372036854775807", 0, Long.MIN_VALUE, Long.MAX_VALUE));
        // Overflow by one, empty text, a lone sign, trailing junk and a leading space all fail
        // with the same unrecognized-value message rather than being trimmed or clamped.
        for (String bad : new String[]{"9223372036854775808", "", "-", "1a", " 1"}) {
            assertEquals("System property '" + P + "' has unrecognized value '" + bad + "'",
                    error(() -> longOf(bad, 0, Long.MIN_VALUE, Long.MAX_VALUE)));
        }
        // A well-formed value outside min..max gets a distinct range message that names both
        // bounds.
        assertEquals("System property '" + P + "' should be in range 0..10, but is '11'", error(() -> longOf("11", 0, 0, 10)));
    }

    @Test
    public void intPropertiesHonourTheBoundMask() {
        assertEquals(3, AppUtil.getIntProperty(P, 3, 0, 10, 0, null));
        System.setProperty(P, "0");
        assertEquals(0, AppUtil.getIntProperty(P, 3, 0, 10, 0, null));
        // With the fifth argument 4, the in-range value 0 is rejected, so that mask adds a rule
        // beyond min..max.
        error(() -> AppUtil.getIntProperty(P, 3, 0, 10, 4, null));
        System.setProperty(P, "2000000000");
        // With mask 8, 2000000000 passes although max is 10, while mask 0 rejects it on the next
        // call; the long variant accepts 99999999999 the same way, a value that would not fit an
        // int.
        assertEquals(2000000000, AppUtil.getIntProperty(P, 3, 0, 10, 8, null));
        error(() -> AppUtil.getIntProperty(P, 3, 0, 10, 0, null));
        System.setProperty(P, "99999999999");
        assertEquals(99999999999L, AppUtil.getLongPropertyOrDefault(P, 1, 0, 10, 8, null));
        System.setProperty(P, "0");
        error(() -> AppUtil.getLongPropertyOrDefault(P, 1, 0, 10, 4, null));
    }

    private static long toLong(byte[] b) {
        // buildOpusCsd emits each duration as exactly eight bytes in native order, so they are
        // read back with the same order.
        assertEquals(8, b.length);
        return ByteBuffer.wrap(b).order(ByteOrder.nativeOrder()).getLong();
    }

    @Test
    public void opusCsdAndLongBytes() {
        // Bytes 10 and 11 of the 19-byte header form a little-endian sample count: 0x0138 is 312
        // samples, and 312 * 1000000000 / 48000 = 6500000 ns is the second buffer, while the third
        // is 80000000 ns here.
        byte[] header = new byte[19];
        header[10] = 0x38;
        header[11] = 0x01;
        List<byte[]> csd = AppUtil.buildOpusCsd(header);
        assertEquals(3, csd.size());
        // The first buffer is the header array itself, not a copy.
        assertSame(header, csd.get(0));
        assertEquals(6500000L, toLong(csd.get(1)));
        assertEquals(80000000L, toLong(csd.get(2)));
        // 0xFFFF checks that the two bytes are read unsigned: 65535 samples scale to 1365312500 ns
        // instead of going negative.
        header[10] = (byte) 0xFF;
        header[11] = (byte) 0xFF;
        assertEquals(65535L * 1000000000L / 48000L, toLong(AppUtil.buildOpusCsd(header).get(1)));
        // longToBytes round-trips a negative value through the same native-order layout.
        assertEquals(-2L, toLong(AppUtil.longToBytes(-2L)));
    }

    private static List<Integer> list(IntProgression p) {
        List<Integer> out = new ArrayList<>();
        // Iterating an IntProgression walks from first to last by its step, so the list shows the
        // exact sequence produced.
        for (int i : p) {
            out.add(i);
        }
        return out;
    }

    @Test
    public void rangesAndCoercion() {
        assertEquals(List.of(5, 4, 3, 2, 1), list(RangeUtil.downTo(5, 1)));
        assertTrue(RangeUtil.downTo(1, 5).isEmpty());
        // Step 3 from 10 down to 0 stops at 1 because the next value, -2, passes the end.
        assertEquals(List.of(10, 7, 4, 1), list(RangeUtil.withStep(RangeUtil.downTo(10, 0), 3)));
        assertEquals(List.of(0, 2, 4, 6), list(RangeUtil.withStep(new IntRange(0, 6), 2)));
        assertEquals("Step must be positive, was: 0.",
                assertThrows(IllegalArgumentException.class, () -> RangeUtil.withStep(new IntRange(0, 6), 0)).getMessage());
        assertEquals(List.of(2, 3, 4), list(RangeUtil.until(2, 5)));
        // An exclusive end of Integer.MIN_VALUE yields an empty range rather than wrapping, since
        // MIN_VALUE has no int predecessor.
        assertTrue(RangeUtil.until(0, Integer.MIN_VALUE).isEmpty());
        assertEquals(10, RangeUtil.coerceIn(15, 0, 10));
        assertEquals(0, RangeUtil.coerceIn(-3, 0, 10));
        assertEquals(5, RangeUtil.coerceIn(5, 0, 10));
        // A min above max is rejected instead of either bound being picked.
        assertEquals("Cannot coerce value to an empty range: maximum 0 is less than minimum 10.",
                assertThrows(IllegalArgumentException.class, () -> RangeUtil.coerceIn(1, 10, 0)).getMessage());
    }

    @Test
    public void cancellableContinuationIsReusedOnlyWhenReleased() {
        // A bare continuation that is not a DispatchedContinuation, so there is nothing to reuse.
        Continuation<Object> plain = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        // Resume mode 1 is kotlinx MODE_CANCELLABLE, a fresh, non-reusable continuation.
        assertEquals(1, RangeUtil.getOrCreateCancellableContinuation(plain).resumeMode);
        DispatchedContinuation<Object> dispatched = new DispatchedContinuation<>(Dispatchers.getUnconfined(), plain);
        CancellableContinuationImpl<Object> first = RangeUtil.getOrCreateCancellableContinuation(dispatched);
        // Mode 2 is the reusable mode, used when the continuation is claimed through a
        // DispatchedContinuation.
        assertEquals(2, first.resumeMode);
        // Releasing the claim lets the next call hand back the same instance instead of allocating
        // a new one.
        dispatched.tryReleaseClaimedContinuation$kotlinx_coroutines_core(first);
        assertSame(first, RangeUtil.getOrCreateCancellableContinuation(dispatched));
    }

    @Test
    public void traceSectionsAndLogs() {
        AppUtil.beginTrace("t1-section");
        // ShadowTrace records open sections as a stack; endTrace pops the one beginTrace pushed.
        assertEquals("t1-section", ShadowTrace.getCurrentSections().peek());
        AppUtil.endTrace();
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        RangeUtil.logDebug("net", "hi");
        RangeUtil.logError("boom");
        // logDebug wraps the tag as "<tag> ", while logError logs under the fixed tag "ex" and
        // wraps the message in angle brackets.
        ShadowLog.LogItem debug = ShadowLog.getLogsForTag("<net> ").get(0);
        assertEquals(Log.DEBUG, debug.type);
        assertEquals("hi", debug.msg);
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("ex").get(0);
        assertEquals(Log.ERROR, error.type);
        assertEquals("<boom>", error.msg);
    }
}
