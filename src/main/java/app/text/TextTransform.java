/*
 * A single-method contract that maps one string to another.
 */
package app.text;

public interface TextTransform {

    String transform(String val);
}
