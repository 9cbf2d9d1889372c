package com.obdelia.webview.title;

/** The button a web page asks for at the right of its title bar: an image URL, or a title in a colour. */
public class RightBtnInfo {
    public String img;
    public String title;
    public int color;
}
