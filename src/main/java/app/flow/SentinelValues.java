/*
 * Three shared g0_2 marker objects named NULL, UNINITIALIZED and DONE.
 */
package app.flow;

import c9.g0_2;

public abstract class SentinelValues {

    public static final g0_2 NULL_SENTINEL = new g0_2("NULL");
    public static final g0_2 UNINITIALIZED_SENTINEL = new g0_2("UNINITIALIZED");
    public static final g0_2 DONE_SENTINEL = new g0_2("DONE");
}
