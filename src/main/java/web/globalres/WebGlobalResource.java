/*
 * Process-wide, key-to-object store shared by web commands, reached through a holder-class
 * singleton. Every access is synchronized on the instance. resourceMap starts null, so reset must
 * run before putResource or getResource, and each reset discards all stored entries.
 */
package web.globalres;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.yy.mobile.util.log.MLog;

public class WebGlobalResource {

    //复用已存在的资源列表
    public ArrayMap<String, Object> resourceMap = null;

    /********************************************************* 外部入口 *********************************************************/

    public static WebGlobalResource getInstance() {
        // The holder class is initialized on first call, which creates the single instance lazily.
        return WebGlobalResource.InstanceHolder.getInstance();
    }

    /********************************************************* 外部入口 *********************************************************/


    public synchronized void putResource(String key, Object resObj) {
        // Null and empty keys are ignored; a repeated key replaces the earlier object.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        resourceMap.put(key, resObj);
        MLog.info("WebCMD", "Add Global Res: %s  ", key);
    }

    public synchronized Object getResource(String key) {
        return resourceMap.get(key);
    }

    public synchronized void reset() {
        // A fresh map replaces the old one instead of clearing it, which drops every stored entry.
        resourceMap = new ArrayMap<>();
    }


    public synchronized void release() {
        //资源池不在此处释放
    }

    /********************************************************* 单例实现 *********************************************************/

    public static final class InstanceHolder {
        /**
         * The constructor is public, so this instance is shared only by callers that use
         * getInstance.
         */
        public static final WebGlobalResource INSTANCE = new WebGlobalResource();

        public static WebGlobalResource getInstance() {
            return WebGlobalResource.InstanceHolder.INSTANCE;
        }
    }

    public WebGlobalResource() {

    }

    /********************************************************* 单例实现 *********************************************************/
}
