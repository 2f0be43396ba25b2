/*
 * Flow that also exposes its current value through getValue.
 */
package a9;

public interface e0_2 extends v_2 {
    Object getValue();
}
