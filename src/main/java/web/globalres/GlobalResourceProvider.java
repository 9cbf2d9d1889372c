/*
 * Defines a keyed resource that can be updated from an effect item and arguments.
 */
package web.globalres;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;

public interface GlobalResourceProvider {
    String getGlobalResourceKey();

    void updateGlobalResource(LocalEffectItem itemInfo, Object argsObj);
}
