/*
 * Wraps DynamicUiConfigParser.changeEffectDir as an RxJava Function so it can run inside map on
 * the io scheduler. The constructor captures the directories, the effect and the WebIcon list.
 * apply receives the flag saying whether any WebIcon needs updating, copies the effect directory
 * and repoints the effect when the flag is true, and always returns the captured list to the next
 * stage.
 */
package camera.dynamic.config;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;

import io.reactivex.functions.Function;

import web.globalres.GlobalResourceProvider;

import java.io.File;
import java.util.List;

public final class ResourceReplaceFunction implements Function<Boolean, List<GlobalResourceProvider>> {
    /**
     * Passed to changeEffectDir as originDir, the source of the copy.
     */
    public final File unzipDir;
    public final File webCacheDir;
    public final LocalEffectItem effectItem;
    public final File effectDir;
    public final List<GlobalResourceProvider> resources;

    public ResourceReplaceFunction(File unzipDir, File webCacheDir, LocalEffectItem effectItem, File effectDir, List<GlobalResourceProvider> resources) {
        this.unzipDir = unzipDir;
        this.webCacheDir = webCacheDir;
        this.effectItem = effectItem;
        this.effectDir = effectDir;
        this.resources = resources;
    }

    /**
     * 如果存在WebIcon, 那么会使用新的目录
     *
     * @param changed 是否存在WebIcon
     * @return 返回需要更新的全局资源列表
     */
    @Override
    public List<GlobalResourceProvider> apply(Boolean changed) throws Exception {
        return DynamicUiConfigParser.changeEffectDir(unzipDir, webCacheDir, effectItem, effectDir, resources, changed);
    }
}
