// Stand-in for com.yy.transvod.download.CronetConfig of the maker's "transvod" SDK (not served by any
// registry): the network stack setting of the preloader.
package com.yy.transvod.download;

public class CronetConfig {
    public final String config;

    public CronetConfig(String config) {
        this.config = config;
    }
}
