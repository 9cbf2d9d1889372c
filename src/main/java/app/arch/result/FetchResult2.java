/*
 * Result of one fetch step: where it came from, plus the data or the error; DataFetcher2 always
 * leaves one of the two null.
 */
package app.arch.result;

import com.dralavo.arch.repository.DataFrom;

public class FetchResult2<T> {
    /**
     * 是CACHE还是NET的数据
     */
    public final DataFrom from;
    public final T data;
    public final Throwable error;

    public FetchResult2(DataFrom from, T data, Throwable error) {
        this.from = from;
        this.data = data;
        this.error = error;
    }
}
