package com.bi.minivideo.main.camera.record.lua.uitemplate;

import java.util.List;

/**
 * The messages of an effect's UI template: the template it starts with (TemplateInit), later
 * changes (TemplateUpdate), its end (TemplateDestroy), and the web component it may hold.
 */
public class LuaUITemplateEvent {

    /** The template read from the effect's ui config: the three panels and the effect's timing and look. */
    public static class TemplateInit {
        public List<LuaComponentType> rootPanel;
        public List<LuaComponentType> toolsPanel;
        public List<LuaComponentType> leftPanel;
        public int limitCount;
        public int durationMS;
        public int fadeoutDuration;
        public boolean globalEffect;
        public String exclusiveTag;
        public String thumbColor;
        public String thumbImage;
    }

    /** Changes to components already shown, by id. */
    public static class TemplateUpdate {
        public List<LuaComponentType> rootPanel;
        public List<LuaComponentType> toolsPanel;
        public List<LuaComponentType> leftPanel;
        public List<LuaComponentType> dataEvent;
    }

    /** The template is gone: its components are removed. */
    public static class TemplateDestroy {
    }

    /** A "Web" component: it opens url and takes back the data webCMD asks for. */
    public static class WebComponent extends LuaComponentType {

        /** The web component of a template entry, or null when it has no url or no command. */
        public static WebComponent parseComponent(LuaComponentType type) {
            if (type == null || type.url == null || type.url.isEmpty() || type.webCMD == null) {
                return null;
            }
            WebComponent web = new WebComponent();
            web.id = type.id;
            web.component = type.component;
            web.title = type.title;
            web.normalIcon = type.normalIcon;
            web.highlightIcon = type.highlightIcon;
            web.disableIcon = type.disableIcon;
            web.enable = type.enable;
            web.effectKey = type.effectKey;
            web.valueType = type.valueType;
            web.maxValue = type.maxValue;
            web.minValue = type.minValue;
            web.value = type.value;
            web.hint = type.hint;
            web.inputRegex = type.inputRegex;
            web.globalKey = type.globalKey;
            web.items = type.items;
            web.url = type.url;
            web.webCMD = type.webCMD;
            return web;
        }
    }
}
