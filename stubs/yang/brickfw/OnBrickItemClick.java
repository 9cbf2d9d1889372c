// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: marks the handler method called when a brick of the type is clicked.
package yang.brickfw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnBrickItemClick {
    /** The brick type. */
    String value();
}
