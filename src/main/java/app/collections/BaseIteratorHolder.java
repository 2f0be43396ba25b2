/*
 * A package-private abstract subclass of b8.r0_2 that declares no members of its own.
 */
package app.collections;

abstract class BaseIteratorHolder extends b8.r0_2 {

}
