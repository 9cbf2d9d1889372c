/*
 * An empty public class with no fields, constructors or methods, so it carries no behaviour.
 */
package app.misc;

public class Placeholder {
}
