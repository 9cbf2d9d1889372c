// Stand-in for com.yy.transvod.player.DataSource of the maker's "transvod" video player SDK (not
// served): what to play, a URL or file path and its source format.
package com.yy.transvod.player;

public class DataSource {
    private final String url;
    private final int sourceFormat;

    public DataSource(String url, int sourceFormat) {
        this.url = url;
        this.sourceFormat = sourceFormat;
    }

    public String getUrl() {
        return url;
    }

    public int getSourceFormat() {
        return sourceFormat;
    }
}
