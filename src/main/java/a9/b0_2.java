/*
 * Strategy interface that maps an e0_2 to a d_2 flow; the nested a_2 singleton hands out two
 * shared instances, c0_2 from a() and d0_2 from b().
 */
package a9;

public interface b0_2 {
    public static final b0_2.a_2 a = b0_2.a_2.a;

    public d_2 a(e0_2 flow);

    public static final class a_2 {
        static final b0_2.a_2 a = new b0_2.a_2();

        private static final b0_2 b = new c0_2();

        private static final b0_2 c = new d0_2();

        private a_2() {
        }

        public final b0_2 a() {
            return b;
        }

        public final b0_2 b() {
            return c;
        }
    }
}
