package app.common.share.model;

import java.util.ArrayList;

/** What is shared to TikTok: the media (file paths or content Uri strings), its hashtags and the caller's state. */
public class ShareContent {

    public ArrayList<String> mediaPaths = new ArrayList<>();

    public ArrayList<String> hashtags = new ArrayList<>();

    /** Handed back unchanged with TikTok's answer. */
    public String state;
}
