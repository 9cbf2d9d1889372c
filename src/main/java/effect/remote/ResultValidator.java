/*
 * Adapts RemoteFetch.checkResult to an RxJava map function, shared as one instance.
 */
package effect.remote;

import com.bi.basesdk.http.HttpResult;

import io.reactivex.functions.Function;

public final class ResultValidator implements Function {

    public static final ResultValidator instance = new ResultValidator();

    @Override
    public final Object apply(Object o) throws Exception {
        return RemoteFetch.checkResult((HttpResult) o);
    }
}
