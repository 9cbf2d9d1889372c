/*
 * Marker annotation kept only in source and absent at runtime.
 */
package app.pay.subs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnly {
}
