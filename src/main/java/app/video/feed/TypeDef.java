/*
 * Annotation with no members and SOURCE retention only.
 */
package app.video.feed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TypeDef {
}
