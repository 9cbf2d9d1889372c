package app.sdk.wup.api.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the server action (WUP function) a Retrofit API method calls; read at run time, e.g. by the
 * HTTP event listener to tag its timings.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiAction {
    String value();
}
