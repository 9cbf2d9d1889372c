package com.bi.minivideo.main.camera.record.lua.uitemplate;

/**
 * Receives the UI template a Lua game script declares for the record screen's panels: the initial
 * layout, later enable/disable updates and its removal.
 */
public interface LuaUITemplateListener {
    void onTemplateInit(LuaUITemplateEvent.TemplateInit templateInit);

    void onTemplateUpdate(LuaUITemplateEvent.TemplateUpdate templateUpdate);

    void onTemplateDestroy(LuaUITemplateEvent.TemplateDestroy event);
}
