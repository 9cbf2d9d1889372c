/*
 * Declares a public interface that has no members at all.
 */
package app.video;

public interface CommentInputSheet {
}
