// Stand-in for the "brick" list framework (yang.brickfw), which no registry serves: marks the item view class of one brick type.
package yang.brickfw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BrickView {
    /** The brick type. */
    String value();
}
