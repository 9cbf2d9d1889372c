package com.bi.minivideo.main.camera.record.game.data;

import java.io.Serializable;
import java.util.List;

/** The guide a game shows before recording: title, pictures, the record button's text and the id it is reported under. */
public class GuideForGame implements Serializable {
    public String title;
    public String btnText;
    public String statisticId;
    public List<GuideImage> images;
}
