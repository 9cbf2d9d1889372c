package com.bi.minivideo.main.camera.edit.model;

import java.io.Serializable;

/**
 * Extra settings of an effect category: which kind of stickers it holds ({@link StickerType}).
 */
public class StickerGroupExpandJson implements Serializable {
    public int type;

    /** Kinds of sticker categories. */
    public static final class StickerType {
        /** Effects applied with the brush. */
        public static final int EFFECT = 0;
        /** Static stickers, downloaded as soon as the categories load. */
        public static final int STICKER = 1;
        /** Graffiti drawn on the video. */
        public static final int GRAFFITI = 2;

        private StickerType() {
        }
    }
}
