/*
 * Three start and stop states; f holds the list of values() built by h8.b_2.a.
 */
package a9;

public enum z_2 {
    START,

    STOP,

    STOP_AND_RESET_REPLAY_CACHE;

    private static final h8.a_2 f = h8.b_2.a(values());
}
