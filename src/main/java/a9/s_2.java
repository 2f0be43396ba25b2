/*
 * Writable e0_2 that is also an r_2; b takes an expected value and an update value.
 */
package a9;

public interface s_2 extends e0_2, r_2 {
    void setValue(Object value);
    boolean b(Object expect, Object update);

    @Override
    Object getValue();
}
