package com.bi.minivideo.main.camera.edit.stickerdata;

import androidx.annotation.Keep;

import java.io.File;
import java.io.Serializable;

/**
 * What a text sticker was made from: the text, its colour and style choices, whether it has a
 * background, its size, and the rendered bitmap file. Stored with the draft (StickerData) so the
 * sticker can be edited again.
 */
@Keep
public class TextStickerData implements Serializable {
    public String text = "";
    /** Index into the text editor's preset colours. */
    public int colorStyle;
    /** 0 plain, 1 filled background, 2 outline, 3 shadow: the editor's style buttons in order. */
    public int textStyle;
    public boolean checkBg = true;
    public float textSize;
    public File bitmap;
}
