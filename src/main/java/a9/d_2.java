/*
 * Core flow contract whose a method pushes values into an e_2 collector.
 */
package a9;

public interface d_2 {
    Object a(e_2 collector, f8.e_2 continuation);
}
