/*
 * Flow subtype that redeclares a and adds no members.
 */
package a9;

public interface v_2 extends d_2 {
    @Override
    Object a(e_2 collector, f8.e_2 continuation);
}
