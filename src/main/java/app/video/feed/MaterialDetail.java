package app.video.feed;

import com.ai.fly.base.wup.VF.MaterialInfo;
import com.ai.fly.base.wup.VF.MusicInfo;

public class MaterialDetail {

    public final String title;

    public final String subtitle;

    public final int kind;

    public final String coverUrl;

    public final String sourceUrl;

    public final MusicInfo music;

    public final String tag;

    public final String extra;

    public final MaterialInfo material;

    /**
     * @param title       标题
     * @param subtitle    副标题
     * @param kind        种类
     * @param coverUrl    封面
     * @param sourceUrl   源
     * @param tag         标签
     * @param extra       额外信息
     * @param music       音乐信息
     * @param materialWrap 材料包装
     */
    public MaterialDetail(String title, String subtitle, int kind, String coverUrl, String sourceUrl, String tag, String extra, MusicInfo music, MaterialInfo materialWrap) {
        this.title = title;
        this.subtitle = subtitle;
        this.kind = kind;
        this.coverUrl = coverUrl;
        this.sourceUrl = sourceUrl;
        this.tag = tag;
        this.extra = extra;
        this.music = music;
        this.material = materialWrap;
    }

    /**
     * @param kind       种类
     * @param url        网址
     * @param targetUrl  目标网址
     */
    public MaterialDetail(int kind, String url, String targetUrl) {
        // Short form: title and subtitle are empty, url becomes coverUrl and targetUrl becomes
        // sourceUrl. tag, extra, music and material stay null.
        this("", "", kind, url, targetUrl, null, null, null, null);
    }

}
