/*
 * An abstract class that adds nothing to b8.d0_2 and exists only to be subclassed.
 */
package app.collections;

public abstract class BaseCollectionWrapper extends b8.d0_2 {
}
