package app.background;

public abstract class EmptyActions {

    /**
     * Does nothing, for callers that need an action with no effect.
     */
    public static void run() {}

}
