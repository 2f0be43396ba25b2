/*
 * Receiver contract whose emit hands one value onward and returns a result.
 */
package a9;

public interface e_2 {
    Object emit(Object value, f8.e_2 continuation);
}
