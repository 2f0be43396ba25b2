/*
 * Validates buffer arguments and wraps a flow in its buffered form.
 */
package a9;

abstract class j_2 {

    public final static d_2 a(d_2 flow, int capacity, z8.a_2 onBufferOverflow) {
        // Accepted capacities are any value of 0 or more, -2 or -1; for example, -3 throws.
        if (capacity < 0 && capacity != -2 && capacity != -1) {
            throw new IllegalArgumentException(("Buffer size should be non-negative, BUFFERED, or CONFLATED, but was " + capacity).toString());
        }
        if (capacity == -1 && onBufferOverflow != z8.a_2.SUSPEND) {
            throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
        }
        // Capacity -1 is reached here only with SUSPEND, and is rewritten to capacity 0 with
        // DROP_OLDEST.
        if (capacity == -1) {
            onBufferOverflow = z8.a_2.DROP_OLDEST;
            capacity = 0;
        }

        // A b9.p_2 flow is re-derived through b9.p_2.a_2.a; any other flow is wrapped in a new
        // b9.h_2.
        return flow instanceof b9.p_2 ? b9.p_2.a_2.a((b9.p_2) flow, null, capacity, onBufferOverflow, 1, null): new b9.h_2(flow, null, capacity, onBufferOverflow, 2, null);
    }

    public static d_2 b(d_2 flow, int capacity, z8.a_2 onBufferOverflow, int mask, Object unused) {
        // Mask 3, for example, ignores both arguments and gives capacity -2 with SUSPEND.
        return f_2.b(flow, (mask & 1) != 0 ? -2 : capacity, (mask & 2) != 0 ? z8.a_2.SUSPEND : onBufferOverflow);
    }
}
