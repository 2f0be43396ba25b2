/*
 * Holds the collector hook that i_2.c calls before it collects.
 */
package a9;

abstract class l_2 {
    /** no-op */
    public final static void a(e_2 collector) {
    }
}
