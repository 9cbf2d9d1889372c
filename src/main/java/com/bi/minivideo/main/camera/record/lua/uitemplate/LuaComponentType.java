package com.bi.minivideo.main.camera.record.lua.uitemplate;

import java.util.List;

/**
 * One component of an effect's UI template (ui config JSON): which component it is ("Button",
 * "Slider", "RadioGroup", "TouchView", "SingleTouch", "ColorSlider", "CheckBox", "Text",
 * "FontText", "Web"), its icons (paths relative to the effect folder), title, the effect keys it
 * drives with their value type and range, and its start value.
 */
public class LuaComponentType {
    public int id;
    public String component;
    public String title;
    public String normalIcon;
    public String highlightIcon;
    public String disableIcon;
    public int enable = 1;
    public String effectKey;
    public String valueType;
    public String maxValue;
    public String minValue;
    public String value;
    public String hint;
    public String inputRegex;
    /** The key of the global resource this component feeds, if any. */
    public String globalKey;
    /** The choices of a RadioGroup. */
    public List<Item> items;
    /** Extra settings of a "Web" component: the page url and the command it answers. */
    public String url;
    public WebCMD webCMD;

    public String getGlobalKey() {
        return globalKey;
    }

    /** One choice of a RadioGroup: its icons, title and the value it sets. */
    public static class Item {
        public String normalIcon;
        public String highlightIcon;
        public String title;
        public String value;
    }
}
