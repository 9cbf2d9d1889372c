/*
 * Identity function for flatMapIterable: it returns the given resource list unchanged as its
 * Iterable, so each provider is emitted on its own. The single shared instance holds no state and
 * can be reused by every pipeline.
 */
package camera.dynamic.config;

import io.reactivex.functions.Function;

import web.globalres.GlobalResourceProvider;

import java.util.List;

public final class ListToIterableFunction implements Function<List<GlobalResourceProvider>, Iterable<GlobalResourceProvider>> {
    public static final ListToIterableFunction instance = new ListToIterableFunction();

    /**
     * 用于flatMap 这个操作符
     */
    @Override
    public Iterable<GlobalResourceProvider> apply(List<GlobalResourceProvider> webGlobalResources) throws Exception {
        return webGlobalResources;
    }
}
