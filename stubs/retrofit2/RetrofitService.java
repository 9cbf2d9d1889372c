// Stand-in for retrofit2.RetrofitService, an in-house Retrofit extension (not served by any
// registry): marks a service interface whose HTTP details live in its generated twin
// "<SimpleName>_Internal" (see RetrofitEx.create).
package retrofit2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface RetrofitService {
}
