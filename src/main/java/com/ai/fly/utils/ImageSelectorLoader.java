/*
 * Lets the resource selector draw images through the IImageService found in the service registry.
 * displayImage passes the path as the URL with -1 as the third argument, and the context goes
 * unused.
 */
package com.ai.fly.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bi.baseapi.service.image.IImageService;
import com.yy.bimodule.resourceselector.resource.ImageLoader;

import tv.athena.core.axis.Axis;

/**
 * Image selector loader
 */
public class ImageSelectorLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        ((IImageService) Axis.Companion.getService(IImageService.class)).loadUrl(path, imageView, -1);
    }
}
