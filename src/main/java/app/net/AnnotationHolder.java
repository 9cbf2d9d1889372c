/*
 * Only wraps a nested annotation type, Tag, which declares no members.
 */
package app.net;

public class AnnotationHolder {

    public @interface Tag {
    }
}
