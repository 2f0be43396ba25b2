package app.flow;

public abstract class FlowConstants {

    /**
     * Shared zero-length array, so callers with nothing to return need not allocate one.
     */
    public static final f8.e_2[] EMPTY_ARRAY = new f8.e_2[0];
}
