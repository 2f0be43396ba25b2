/*
 * An abstract class that adds nothing to b8.t0_2 and exists only to be subclassed.
 */
package app.collections;

public abstract class BaseMapHolder extends b8.t0_2 {
}
