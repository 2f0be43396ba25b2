/*
 * Strategy whose flow emits z_2.START once, whatever flow it is given.
 */
package a9;

final class c0_2 implements b0_2 {
    public c0_2() {
    }

    @Override
    public d_2 a(e0_2 flow) {
        return f_2.p(z_2.START);
    }

    @Override
    public String toString() {
        return "SharingStarted.Eagerly";
    }
}
