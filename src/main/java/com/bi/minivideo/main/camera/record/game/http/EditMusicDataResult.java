package com.bi.minivideo.main.camera.record.game.http;

import java.io.Serializable;

/**
 * Music data of the edit screen's music panel: the tabs (music categories) it shows.
 */
public class EditMusicDataResult implements Serializable {

    /** One tab of the music panel: a music category id with its name and icon. */
    public static class MusicTabInfo implements Serializable {
        /** The first tab (id 0): the recommended music, always present even when categories fail to load. */
        public static final MusicTabInfo DEFAULT = new MusicTabInfo(0, "Recommended", "");

        public int id;
        public String name;
        public String imageUrl;

        public MusicTabInfo() {
        }

        public MusicTabInfo(int id, String name, String imageUrl) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
        }

        @Override
        public String toString() {
            return "MusicTabInfo{id=" + id + ", name=" + name + "}";
        }
    }
}
