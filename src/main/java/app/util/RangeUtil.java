/*
 * Small helpers for int ranges, coroutine continuations and logging. The range helpers build
 * descending and stepped progressions, build a half-open range and clamp a value.
 * getOrCreateCancellableContinuation reuses or creates a cancellable continuation, and the two log
 * helpers wrap the tag or message in angle brackets.
 */
package app.util;

import android.util.Log;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.internal.DispatchedContinuation;

public class RangeUtil {
    /**
     * Counts down by 1 from start to end inclusive; the progression is empty when start is less
     * than end.
     */
    public static final IntProgression downTo(int start, int end) {
        return new IntProgression(start, end, -1);
    }

    /**
     * Keeps the first value, the last value and the direction, and replaces only the step size;
     * for example, downTo(10, 1) with step 3 gets step -3.
     */
    public static final IntProgression withStep(IntProgression intProgression, int step) {
        Intrinsics.checkNotNullParameter(intProgression, "<this>");
        if (step > 0) {
            return new IntProgression(intProgression.getFirst(), intProgression.getLast(), intProgression.getStep() > 0 ? step : -step);
        }
        throw new IllegalArgumentException("Step must be positive, was: " + step + '.');
    }

    /**
     * Half-open, so until(0, 3) is 0..2. An end of Integer.MIN_VALUE has no value below it, so the
     * empty range is returned instead of underflowing.
     */
    public static final IntRange until(int start, int end) {
        if (end <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(start, end - 1);
    }

    /**
     * Example: coerceIn(15, 0, 10) is 10 and coerceIn(-3, 0, 10) is 0. A range whose minimum is
     * above its maximum throws.
     */
    public static final int coerceIn(int value, int minimum, int maximum) {
        if (minimum <= maximum) {
            return value < minimum ? minimum : value > maximum ? maximum : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
    }

    /**
     * A DispatchedContinuation's instance from claimReusableCancellableContinuation() is reused only
     * when it passes resetStateReusable(). Otherwise a new one is made, with mode 2 for dispatched
     * continuations and 1 for all others.
     */
    public static final <T> CancellableContinuationImpl<T> getOrCreateCancellableContinuation(Continuation<? super T> continuation) {
        if (!(continuation instanceof DispatchedContinuation)) {
            return new CancellableContinuationImpl<>(continuation, 1);
        }
        CancellableContinuationImpl cachedContinuation = ((DispatchedContinuation) continuation).claimReusableCancellableContinuation$kotlinx_coroutines_core();
        if (cachedContinuation == null || !cachedContinuation.resetStateReusable()) {
            cachedContinuation = null;
        }
        return cachedContinuation == null ? new CancellableContinuationImpl<>(continuation, 2) : cachedContinuation;
    }

    public static void logDebug(String tag, String message) {
        // The tag becomes "<tag> ", including a trailing space.
        Log.d("<" + tag + "> ", message);
    }

    public static void logError(String message) {
        // Every error goes under the fixed tag "ex", with the message wrapped in angle brackets.
        Log.e("ex", "<" + message + ">");
    }
}
