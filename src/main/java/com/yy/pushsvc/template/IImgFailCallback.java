package com.yy.pushsvc.template;

/** Gives the drawable to show when a push template image fails to load. */
public interface IImgFailCallback {
    int getFailImg(String url, int viewId);
}
