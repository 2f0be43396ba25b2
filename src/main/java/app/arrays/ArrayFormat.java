/*
 * Four formatters, one per primitive array type (byte, int, short and long), each passing the
 * array to the `a` method of the matching Kotlin unsigned-array class and joining the result with
 * Kotlin's `joinToString`. They share no state and can be called in any order.
 */
package app.arrays;

import kotlin.UByteArray;
import kotlin.UIntArray;
import kotlin.ULongArray;
import kotlin.UShortArray;
import kotlin.collections.CollectionsKt;

// Formats an array as "[a, b, c]", or "null" when the array is null.
abstract class ArrayFormat extends ArrayFormatBase {
    public static String toByteArrayString(byte[] bArr) {
        // A null array returns the literal text before any Kotlin call is made.
        return bArr == null ? "null" : CollectionsKt.joinToString$default(UByteArray.a(bArr), ", ", "[", "]", 0, null, null, 56, null);
    }
    public static String toIntArrayString(int[] iArr) {
        return iArr == null ? "null" : CollectionsKt.joinToString$default(UIntArray.a(iArr), ", ", "[", "]", 0, null, null, 56, null);
    }

    public static String toShortArrayString(short[] sArr) {
        return sArr == null ? "null" : CollectionsKt.joinToString$default(UShortArray.a(sArr), ", ", "[", "]", 0, null, null, 56, null);
    }
    public static String toLongArrayString(long[] jArr) {
        return jArr == null ? "null" : CollectionsKt.joinToString$default(ULongArray.a(jArr), ", ", "[", "]", 0, null, null, 56, null);
    }
}
