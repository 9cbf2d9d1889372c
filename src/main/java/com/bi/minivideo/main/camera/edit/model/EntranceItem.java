package com.bi.minivideo.main.camera.edit.model;

import com.bi.minivideo.main.R;

import java.io.Serializable;

/**
 * One tool entrance of the edit screen (music, stickers, effect brushes...), read from the asset
 * DefaultEditToolConfiguration.json: uedUrl is the effect list the entrance opens, order its place in the bar.
 */
public class EntranceItem implements Serializable {
    /** Type of the music entrance; every other type opens an effect list at uedUrl. */
    public static final String TYPE_MUSIC = "music";

    public int id;
    public int order;
    public String name;
    public String type;
    public String iconUrl;
    public String uedUrl = "";
    public transient int iconRes;

    public boolean isMusic() {
        return TYPE_MUSIC.equals(type);
    }

    /** Picks the built-in icon shown until (or instead of) iconUrl. */
    public void setDefaultIconRes() {
        iconRes = isMusic() ? R.drawable.edit_entrance_music : R.drawable.edit_entrance_effect;
    }

    /** The music entrance, placed after every other entrance. */
    public static EntranceItem createDefaultMusicItem() {
        EntranceItem item = new EntranceItem();
        item.id = -1;
        item.order = Integer.MAX_VALUE;
        item.name = "Music";
        item.type = TYPE_MUSIC;
        item.setDefaultIconRes();
        return item;
    }

    @Override
    public String toString() {
        return "EntranceItem{id=" + id + ", order=" + order + ", type=" + type + ", uedUrl=" + uedUrl + "}";
    }
}
