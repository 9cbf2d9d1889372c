/*
 * Declares a nested marker annotation that is kept only in source and discarded by the compiler.
 */
package app.loader.markers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Markers {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker{}
}
