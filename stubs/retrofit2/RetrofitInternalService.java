// Stand-in for retrofit2.RetrofitInternalService, an in-house Retrofit extension (not served by any
// registry): marks the generated "_Internal" twin of a @RetrofitService interface, the one Retrofit
// really builds.
package retrofit2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RetrofitInternalService {
}
