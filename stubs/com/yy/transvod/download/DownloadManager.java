// Stand-in for com.yy.transvod.download.DownloadManager of the maker's "transvod" SDK (native
// preloader, which can't be had): keeps its settings and listener and preloads nothing.
package com.yy.transvod.download;

public class DownloadManager implements IDownloadManager {
    private final DownloadManagerConfigure configure;
    private OnEventListener listener;

    public DownloadManager(DownloadManagerConfigure configure) {
        this.configure = configure;
    }

    @Override
    public void setEventListener(OnEventListener listener) {
        this.listener = listener;
    }
}
