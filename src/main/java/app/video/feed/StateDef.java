/*
 * Annotation kept only in source, declaring no members.
 */
package app.video.feed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StateDef {
}
