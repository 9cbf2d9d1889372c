/*
 * Extends Duplicable with operations on filter parameters. It maps a parameter to an integer key
 * and type, and it updates or removes that parameter at a given time, each reporting its outcome
 * as a boolean.
 */
package app.video.decode;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;

public interface FilterProcessor<K> extends Duplicable<K> {
    public int paramKey(BaseFilterParameter param);

    public int paramType(BaseFilterParameter param);

    public boolean updateParam(int time, BaseFilterParameter param);

    public boolean removeParam(int time, BaseFilterParameter param);

    @Override
    public boolean isDupable();

    @Override
    public K duplicate();
}
