/*
 * An abstract class that adds nothing to b8.o_2 and exists only to be subclassed.
 */
package app.collections;

public abstract class BaseCollectionHolder extends b8.o_2 {
}
