package com.ai.fly.base.bean;

import java.io.Serializable;

/**
 * One entry of the font-by-name reply, matched to the requested names by index. code -1 means the
 * server has no such font (the caller treats it as present locally); otherwise fontPath is the
 * font's download url.
 */
public class GetFontByNameResult implements Serializable {

    public int code;

    public String fontName;

    public String fontPath;

    public GetFontByNameResult() {
    }

    @Override
    public String toString() {
        return "GetFontByNameResult{code=" + code + ", fontName=" + fontName + ", fontPath=" + fontPath + "}";
    }
}
