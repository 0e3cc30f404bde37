/*
 * Static helpers for four jobs: reading long or int system properties with range checks, building
 * codec-specific data buffers from an Opus header, wrapping platform trace sections so they work
 * on older API levels, and encoding a long as eight native-order bytes. getLongProperty does the
 * work for the property helpers. A missing property yields the default, while a present one must
 * parse as a decimal long within the given bounds, or an IllegalStateException is thrown.
 */
package app.util;

import android.os.Build;
import android.os.Trace;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

public class AppUtil {
    /**
     * The default is returned unchecked; only a parsed value is compared with minValue and
     * maxValue.
     */
    public static final long getLongProperty(String name, long defaultValue, long minValue, long maxValue) {
        String systemProperty = getSystemProperty(name);
        if (systemProperty != null) {
            Intrinsics.checkNotNullParameter(systemProperty, "<this>");
            CharsKt.checkRadix(10);
            int length = systemProperty.length();
            Long parsed;
            // decimal parse accumulating negatively so that Long.MIN_VALUE fits; parsed stays null on bad input
            parse: {
                invalid: {
                    if (length != 0) {
                        char first = systemProperty.charAt(0);
                        // Digits are accumulated as a negative number against this limit, which
                        // allows the extra value on the negative side to be reached. A leading '-'
                        // widens the limit to Long.MIN_VALUE.
                        long limit = -Long.MAX_VALUE;
                        int negative;
                        int index;
                        // A first character below '0' can only be a valid sign. A lone sign, or
                        // any other such character, is rejected.
                        if ((first < '0' ? -1 : first == '0' ? 0 : 1) < 0) {
                            if (length == 1) {
                                break invalid;
                            }
                            if (first == '-') {
                                limit = Long.MIN_VALUE;
                                negative = 1;
                            } else {
                                if (first != '+') {
                                    break invalid;
                                }
                                negative = 0;
                            }
                            index = 1;
                        } else {
                            negative = 0;
                            index = 0;
                        }
                        long result = 0L;
                        // A first-stage bound: only after result drops below it is the exact bound
                        // limit / 10 computed and checked.
                        long limitBeforeMultiply = -256204778801521550L;
                        while (true) {
                            if (index >= length) {
                                if (negative != 0) {
                                    parsed = result;
                                    break parse;
                                }
                                // Positive input was built negated, so it is flipped back; for
                                // example, "12" accumulates -12 and returns 12, while "-12"
                                // returns -12 unchanged.
                                parsed = -result;
                                break parse;
                            }
                            int next = index + 1;
                            int digit = Character.digit(systemProperty.charAt(index), 10);
                            if (digit < 0) {
                                // A non-digit after the optional sign, as in "1a", ends parsing
                                // and falls through to parsed = null.
                                break;
                            }
                            // result must stay at or above limit / 10, or multiplying by 10 would
                            // pass limit. For example, with limit -Long.MAX_VALUE, limit / 10 is
                            // -922337203685477580.
                            if (result < limitBeforeMultiply) {
                                if (limitBeforeMultiply != -256204778801521550L) {
                                    break;
                                }
                                limitBeforeMultiply = limit / 10;
                                if (result < limitBeforeMultiply) {
                                    break;
                                }
                            }
                            long scaled = result * 10;
                            long digitValue = digit;
                            // Comparing scaled with limit + digit, instead of subtracting first,
                            // keeps the check itself from overflowing.
                            if (scaled < limit + digitValue) {
                                break;
                            }
                            result = scaled - digitValue;
                            index = next;
                        }
                    }
                }
                parsed = null;
            }
            if (parsed == null) {
                throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + systemProperty + "'");
            }
            defaultValue = parsed;
            // Example: a parsed 500 with bounds 0 and 100 throws "should be in range 0..100, but
            // is '500'".
            if (!(minValue <= defaultValue && defaultValue <= maxValue)) {
                StringBuilder sb = new StringBuilder();
                sb.append("System property '");
                sb.append(name);
                sb.append("' should be in range ");
                sb.append(minValue);
                sb.append("..").append(maxValue).append(", but is '");
                sb.append(defaultValue);
                sb.append('\'');
                throw new IllegalStateException(sb.toString());
            }
        }
        return defaultValue;
    }

    public static final String getSystemProperty(String name) {
        try {
            return System.getProperty(name);
        } catch (SecurityException unused) {
            return null;
        }
    }

    /**
     * When (mask & 4) is set, minValue becomes 1; when (mask & 8) is set, maxValue becomes
     * Integer.MAX_VALUE. The cast to int cannot lose bits, because a parsed value lies within int
     * bounds and the default is an int.
     */
    public static int getIntProperty(String name, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return (int) getLongProperty(name, defaultValue, (mask & 4) != 0 ? 1 : minValue, (mask & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }

    public static long getLongPropertyOrDefault(String name, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        // Same mask rules as getIntProperty, with Long.MAX_VALUE as the widened maximum.
        return getLongProperty(name, defaultValue, (mask & 4) != 0 ? 1L : minValue, (mask & 8) != 0 ? Long.MAX_VALUE : maxValue);
    }

    /**
     * Returns three buffers in order: the header itself, a duration taken from header bytes 10 and
     * 11, and a fixed value. The last two are eight native-order bytes each.
     */
    public static List<byte[]> buildOpusCsd(byte[] header) {
        ArrayList arrayList = new ArrayList(3);
        arrayList.add(header);
        // bytes 10-11 hold a sample count at 48 kHz, converted to nanoseconds
        arrayList.add(longToBytes((((header[11] & 255) << 8) | (header[10] & 255)) * 1000000000L / 48000L));
        arrayList.add(longToBytes(80000000L));
        return arrayList;
    }

    public static void beginTrace(String sectionName) {
        // Trace sections exist from API 18. Below that level both helpers do nothing, so begin and
        // end calls stay balanced on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(sectionName);
        }
    }

    public static void endTrace() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection();
        }
    }

    /**
     * The layout depends on the device's byte order; for example, 1 becomes 01 followed by seven
     * zero bytes on little-endian hardware.
     */
    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(value).array();
    }
}
