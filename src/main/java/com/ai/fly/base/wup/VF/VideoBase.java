/*
 * Carries one video's description as a JCE struct: writeTo emits each field under tags 0 to 10 in
 * declaration order, and readFrom reads them back by the same tags, each marked optional, so a tag
 * missing from the stream leaves that field at its default. equals and hashCode cover all eleven
 * fields through JceUtil, and display prints them by name for logging.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A moment's video: play, watermarked and QUIC URLs, cover, size in pixels, duration, file size and MD5, and its transcoded renditions. Tags follow the field order.
 */
public class VideoBase extends JceStruct implements Cloneable {

    /**
     * Template list for decoding tag 9, shared by all instances and built on the first readFrom;
     * its single TransItem tells the JCE reader which element type to decode.
     */
    static ArrayList<TransItem> cache_vTransVideo;
    public String sVideoUrl = "";
    public String sCoverUrl = "";
    public int iWidth = 0;
    public int iHeight = 0;
    public int iDuration = 0;
    public long lSize = 0;
    public String sMD = "";
    public String sWaterVideoUrl = "";
    public String sQuicVideoUrl = "";
    /**
     * Null by default, so writeTo omits tag 9 until a list is set, and a stream without tag 9
     * leaves readFrom's result to the reader's default.
     */
    public ArrayList<TransItem> vTransVideo = null;
    public String sOrigPicUrl = "";

    public VideoBase() {
    }

    public String className() {
        return "VF.VideoBase";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.VideoBase";
    }

    /**
     * The catch is needed because super.clone() declares the checked exception; since this class
     * implements Cloneable, the null return is not expected in practice.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder __sb, int __level) {
        JceDisplayer __ds = new JceDisplayer(__sb, __level);
        __ds.display(sVideoUrl, "sVideoUrl");
        __ds.display(sCoverUrl, "sCoverUrl");
        __ds.display(iWidth, "iWidth");
        __ds.display(iHeight, "iHeight");
        __ds.display(iDuration, "iDuration");
        __ds.display(lSize, "lSize");
        __ds.display(sMD, "sMD");
        __ds.display(sWaterVideoUrl, "sWaterVideoUrl");
        __ds.display(sQuicVideoUrl, "sQuicVideoUrl");
        __ds.display(vTransVideo, "vTransVideo");
        __ds.display(sOrigPicUrl, "sOrigPicUrl");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VideoBase that = (VideoBase) o;
        // Compares the same eleven fields that hashCode uses, so two structs that are equal here
        // also hash alike.
        return JceUtil.equals(this.sVideoUrl, that.sVideoUrl)
                && JceUtil.equals(this.sCoverUrl, that.sCoverUrl)
                && JceUtil.equals(this.iWidth, that.iWidth)
                && JceUtil.equals(this.iHeight, that.iHeight)
                && JceUtil.equals(this.iDuration, that.iDuration)
                && JceUtil.equals(this.lSize, that.lSize)
                && JceUtil.equals(this.sMD, that.sMD)
                && JceUtil.equals(this.sWaterVideoUrl, that.sWaterVideoUrl)
                && JceUtil.equals(this.sQuicVideoUrl, that.sQuicVideoUrl)
                && JceUtil.equals(this.vTransVideo, that.vTransVideo)
                && JceUtil.equals(this.sOrigPicUrl, that.sOrigPicUrl);
    }

    @Override
    public int hashCode() {
        // Each field's JceUtil hash goes into an int array in field order, and Arrays.hashCode
        // folds that array into one value.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(sVideoUrl), JceUtil.hashCode(sCoverUrl), JceUtil.hashCode(iWidth), JceUtil.hashCode(iHeight), JceUtil.hashCode(iDuration), JceUtil.hashCode(lSize), JceUtil.hashCode(sMD), JceUtil.hashCode(sWaterVideoUrl), JceUtil.hashCode(sQuicVideoUrl), JceUtil.hashCode(vTransVideo), JceUtil.hashCode(sOrigPicUrl)});
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.sVideoUrl = _is.readString(0, false);
        this.sCoverUrl = _is.readString(1, false);
        // The current field value is passed as the default that read returns when tag 2 is absent;
        // the false argument makes the tag optional instead of throwing.
        this.iWidth = (int) _is.read(this.iWidth, 2, false);
        this.iHeight = (int) _is.read(this.iHeight, 3, false);
        this.iDuration = (int) _is.read(this.iDuration, 4, false);
        this.lSize = (long) _is.read(this.lSize, 5, false);
        this.sMD = _is.readString(6, false);
        this.sWaterVideoUrl = _is.readString(7, false);
        this.sQuicVideoUrl = _is.readString(8, false);
        // The template list is built only once; later reads reuse it.
        if (cache_vTransVideo == null) {
            cache_vTransVideo = new ArrayList<TransItem>();
            cache_vTransVideo.add(new TransItem());
        }
        // The template's element only gives the reader the type to decode; the decoded list is
        // what gets stored.
        this.vTransVideo = (ArrayList<TransItem>) _is.read(cache_vTransVideo, 9, false);
        this.sOrigPicUrl = _is.readString(10, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null strings are skipped rather than written, so a reader falls back to its own default
        // for them; the int and long fields at tags 2 to 5 are always written.
        if (null != this.sVideoUrl) {
            _os.write(this.sVideoUrl, 0);
        }
        if (null != this.sCoverUrl) {
            _os.write(this.sCoverUrl, 1);
        }
        _os.write(this.iWidth, 2);
        _os.write(this.iHeight, 3);
        _os.write(this.iDuration, 4);
        _os.write(this.lSize, 5);
        if (null != this.sMD) {
            _os.write(this.sMD, 6);
        }
        if (null != this.sWaterVideoUrl) {
            _os.write(this.sWaterVideoUrl, 7);
        }
        if (null != this.sQuicVideoUrl) {
            _os.write(this.sQuicVideoUrl, 8);
        }
        if (null != this.vTransVideo) {
            _os.write(this.vTransVideo, 9);
        }
        if (null != this.sOrigPicUrl) {
            _os.write(this.sOrigPicUrl, 10);
        }
    }
}
