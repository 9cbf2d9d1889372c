// Stand-in for com.yy.transvod.download.IDownloadManager of the maker's "transvod" SDK (not served by
// any registry): the preloader's settings.
package com.yy.transvod.download;

import android.content.Context;

public interface IDownloadManager {

    void setEventListener(OnEventListener listener);

    class DownloadManagerConfigure {
        public final String appId;
        public final String deviceId;
        public final String country;
        public final String logDir;
        public final Context context;
        public final Object extra;
        public final CronetConfig cronetConfig;

        public DownloadManagerConfigure(String appId, String deviceId, String country, String logDir,
                                        Context context, Object extra, CronetConfig cronetConfig) {
            this.appId = appId;
            this.deviceId = deviceId;
            this.country = country;
            this.logDir = logDir;
            this.context = context;
            this.extra = extra;
            this.cronetConfig = cronetConfig;
        }
    }
}
