/*
 * Ignores its input and returns a new array of the mapper's url, filePath and unzipDir, in that
 * order.
 */
package material.font;

import io.reactivex.functions.Function;

public class ResultPacker implements Function<Object, Object[]> {
    public final ResourceLoadMapper mapper;

    public ResultPacker(ResourceLoadMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Object[] apply(Object o) throws Exception {
        return new Object[]{mapper.url, mapper.filePath, mapper.unzipDir};
    }
}
