/*
 * Runnable that clears Glide's disk cache; Glide requires this call off the main thread.
 */
package app.ui.util;

import com.bumptech.glide.Glide;
import com.yy.mobile.config.BasicConfig;

public class ClearGlideDiskCacheTask implements Runnable {

    @Override
    public void run() {
        Glide.get(BasicConfig.getInstance().getAppContext()).clearDiskCache();
    }
}
