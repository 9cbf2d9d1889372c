package com.bi.minivideo.main.camera.record.game.data;

import java.io.Serializable;

/** One picture of a game's guide: its image url and caption. */
public class GuideImage implements Serializable {
    public String imgUrl;
    public String imgTitle;
}
