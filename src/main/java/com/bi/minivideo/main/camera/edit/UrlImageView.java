/*
 * Adds two plain string fields, a URL and a WebP URL, to WrapImageView; callers set and read them,
 * and this class does nothing else with them.
 */
package com.bi.minivideo.main.camera.edit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bi.minivideo.main.camera.edit.view.WrapImageView;

public class UrlImageView extends WrapImageView {
    private String url;
    private String webpUrl;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUrl() {
        return url;
    }

    public String getWebpUrl() {
        return webpUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebpUrl(String webpUrl) {
        this.webpUrl = webpUrl;
    }
}
