package app.share.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Source-retained marker annotation. */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyMarker {

    /** Nested source-retained marker annotation. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }
}
