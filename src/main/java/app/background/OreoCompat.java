package app.background;

public abstract class OreoCompat {
    /**
     * Does nothing; calls to it on API 26 and above have no effect.
     */
    public static void init() {
        // intentionally empty
    }
}
