// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: marks the item view method that takes a brick's data.
package yang.brickfw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SetBrickData {
    /** The brick type. */
    String value();
}
