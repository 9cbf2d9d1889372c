/*
 * Source-retained annotation with no members, dropped at compile time.
 */
package app.video.feed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModeDef {
}
