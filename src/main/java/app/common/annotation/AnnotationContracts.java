/*
 * Groups four marker annotations and one marker interface. The annotations have source retention,
 * so the compiler drops them and they cannot be read through reflection at run time.
 */
package app.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AnnotationContracts {

    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface LevelDef {}

    @Retention(RetentionPolicy.SOURCE)
    @interface TypeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ModeDef {
    }

    interface MarkerType {
    }
}
