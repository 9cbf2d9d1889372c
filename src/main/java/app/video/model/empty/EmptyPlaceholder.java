/*
 * Declares an empty class with no fields or methods.
 */
package app.video.model.empty;

public class EmptyPlaceholder {

}
