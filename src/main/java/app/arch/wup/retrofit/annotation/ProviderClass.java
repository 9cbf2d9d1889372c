package app.arch.wup.retrofit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the user-id provider (an app.http.wup.UserIdProvider with a no-argument constructor) whose
 * result the WUP converter puts into the requests of an API interface or method, instead of the
 * client's default provider.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ProviderClass {
    Class<?> value();
}
