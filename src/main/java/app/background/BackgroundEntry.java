/*
 * Holds a background's type, id and label in public mutable fields, with four numeric type
 * constants and a linear search by id.
 */
package app.background;

public class BackgroundEntry {

    public int type;
    public int id;
    public String label;

    public abstract static class EntryTypes {

        public static int TYPE_ONE = 1;

        public static int TYPE_TWO = 2;

        public static int TYPE_THREE = 3;

        public static int TYPE_FOUR = 4;
    }

    public BackgroundEntry(int pType, int pId, String pLabel) {
        type = pType;
        id = pId;
        label = pLabel;
    }

    /**
     * Returns the first entry whose id matches, or null when none does or the array is empty; a
     * null element throws NullPointerException.
     */
    public static BackgroundEntry findById(final int backgroundId, BackgroundEntry[] haystack) {
        for (BackgroundEntry current : haystack) {
            if (current.id == backgroundId) {
                return current;
            }
        }
        return null;
    }
}
