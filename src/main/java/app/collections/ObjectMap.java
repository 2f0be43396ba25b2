/*
 * Extends Map and a_2, adding abstract getValue and getMap accessors.
 */
package app.collections;

import java.util.Map;

import o8.a_2;

interface ObjectMap extends Map, a_2 {

    Object getValue(Object key);

    Map getMap();
}
