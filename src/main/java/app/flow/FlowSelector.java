package app.flow;

public abstract class FlowSelector {

    /**
     * Tells whether selectAll applies to value.
     */
    public abstract boolean matches(Object value);

    public abstract f8.e_2[] selectAll(Object value);

}
