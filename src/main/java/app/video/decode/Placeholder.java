/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package app.video.decode;

public class Placeholder {
}
