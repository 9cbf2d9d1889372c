package com.bi.minivideo.main.camera.record.game.data;

import java.io.Serializable;

/** The extend JSON of a game/expression group: which kind of expression it holds and whether it is recommended. */
public class GroupExpandJson implements Serializable {
    public enum ExpressionType {
        EFFECT, MUSIC_MAGIC
    }

    public enum StickerType {
        EFFECT, STICKER, GRAFFITI
    }

    public ExpressionType type;
    public int recommend;
}
