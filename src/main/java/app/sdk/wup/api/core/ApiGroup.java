package app.sdk.wup.api.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the server group (a config class such as app.server.config.MusicStoreConfig) that a Retrofit
 * API interface or method belongs to. Every group is reached through the app's WUP Retrofit.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ApiGroup {
    Class<?> value();
}
