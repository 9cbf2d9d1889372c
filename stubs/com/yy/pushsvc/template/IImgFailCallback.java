// Stand-in for the maker's push SDK template hook (com.yy.pushsvc.template.IImgFailCallback), which no
// registry serves: gives the drawable to show when a template image fails to load.
package com.yy.pushsvc.template;

public interface IImgFailCallback {
    int getFailImg(String url, int viewId);
}
