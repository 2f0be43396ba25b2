/*
 * Declares fuseImpl, plus a static helper that fills in defaulted arguments before calling it.
 */
package app.flow;

public interface FuseableFlow extends a9.d_2 {

    a9.d_2 fuseImpl(f8.i_2 context,
                                         int capacity,
                                         z8.a_2 onBufferOverflow);

    abstract class FuseDefaults {

        // each set bit of mask replaces the matching argument with its default
        public static a9.d_2 fuseWithDefaults(FuseableFlow flow,
                 f8.i_2 context,
                 int capacity,
                 z8.a_2 onBufferOverflow,
                 int mask,
                 Object marker) {
            // Bit 1 selects f8.j_2.b for the context, bit 2 selects capacity -3 and bit 4 selects
            // SUSPEND. For example, mask 6 keeps the caller's context and defaults the other two.
            // Any non-null marker throws.
            if (marker == null) {
                return flow.fuseImpl((mask & 1) != 0 ? f8.j_2.b : context, (mask & 2) != 0 ? -3 : capacity, (mask & 4) != 0 ? z8.a_2.SUSPEND : onBufferOverflow);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
        }
    }
}
