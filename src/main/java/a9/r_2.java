/*
 * Flow that is also a collector, adding f, e and g, where g returns an e0_2.
 */
package a9;

public interface r_2 extends v_2, e_2 {
    boolean f(Object value);
    void e();

    @Override
    Object emit(Object value, f8.e_2 continuation);

    e0_2 g();
}
