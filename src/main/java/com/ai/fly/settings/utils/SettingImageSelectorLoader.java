/*
 * Lets the resource selector load images through ImageLoaderHelper, which ties loading to the
 * given context and draws the path into the view.
 */
package com.ai.fly.settings.utils;

import android.content.Context;
import android.widget.ImageView;

import com.yy.bimodule.resourceselector.resource.ImageLoader;

import lib.common.image.ImageLoaderHelper;

public class SettingImageSelectorLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        ImageLoaderHelper.with(context).load(imageView, path);
    }
}
