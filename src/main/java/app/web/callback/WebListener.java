/*
 * An empty interface with no methods, usable only as a type.
 */
package app.web.callback;

public interface WebListener {
}
