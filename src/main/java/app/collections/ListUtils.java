/*
 * Returns Arrays.asList, a fixed-size list that writes through to the array it was given.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

abstract class ListUtils {

    static List asList(Object[] array) {
        return Arrays.asList(array);
    }

}
