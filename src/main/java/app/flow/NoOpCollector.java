/*
 * A singleton collector whose emit ignores its value and returns h0_2.a at once.
 */
package app.flow;

import a8.h0_2;

public final class NoOpCollector implements a9.e_2 {

    public static final NoOpCollector INSTANCE = new NoOpCollector();

    public Object emit(Object value, f8.e_2 continuation) {
        return h0_2.a;
    }

    private NoOpCollector() {}
}
