/*
 * Keeps idle dynamic UI components so they can be reused instead of constructed again. recycle
 * detaches a component from its parent view, calls its recycle method and stores it. obtain later
 * removes and returns the first stored component of the requested type. Every access to the list
 * is synchronized on the list itself.
 */
package camera.dynamic.config;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.bi.minivideo.main.camera.component.DynamicBaseComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicComponentPool {
    
    public final List<DynamicBaseComponent> components = new ArrayList<>();

    /**
     * 从缓存池中获取可用的Component
     * 如果没有可用 即返回null
     */
    public <T extends DynamicBaseComponent> T obtain(Class<T> clazz) {
        synchronized (components) {
            Iterator<DynamicBaseComponent> iterator = components.iterator();
            while (iterator.hasNext()) {
                DynamicBaseComponent component = iterator.next();
                // isInstance also matches subclasses, so asking for a base type may hand out a
                // subclass instance.
                if (clazz.isInstance(component)) {
                    iterator.remove();
                    return (T) component;
                }
            }
        }
        return null;
    }

    public void clear() {
        synchronized (components) {
            components.clear();
        }
    }

    public void recycle(DynamicBaseComponent component) {
        if (component != null) {
            ViewParent parent = component.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(component);
            }
            component.recycle();
        }

        synchronized (components) {
            components.add(component);
        }
    }

}
