/*
 * Encodes one comment as a JCE struct with ten tagged fields. writeTo emits them in tag order 0 to
 * 9 and skips any null string, and readFrom reads each tag back as optional. equals compares all
 * ten fields through JceUtil, and hashCode folds the same ten per-field hashes. Two comments are
 * equal only when every field matches.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;
import java.util.Arrays;

/**
 * WUP (JCE) struct: One comment under a moment: its id, the moment, the author (uid, nickname, avatar), the text, the post time in seconds, and for a reply the parent comment and the replied user's nickname. Fields are written in tag order 0..9.
 */
public class CommentWrap extends JceStruct implements Cloneable {
    public long lCommId = 0;
    public long lMomId = 0;
    public long lUid = 0;
    public String sNickname = "";
    public String sIconUrl = "";
    public String sContent = "";
    /**
     * The post time is a 32-bit count of seconds, unlike the 64-bit ids around it.
     */
    public int iPostTime = 0;
    /**
     * Both reply fields start at 0 and keep that value when their tags are absent from the input.
     */
    public long lParentCommId = 0;
    public long lReplyToUid = 0;
    public String sReplyToNickname = "";

    public CommentWrap() {
    }

    public String className() {
        return "VF.CommentWrap";
    }

    public String fullClassName() {
        return "com.ai.fly.base.wup.VF.CommentWrap";
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.lCommId, 0);
        _os.write(this.lMomId, 1);
        _os.write(this.lUid, 2);
        // The string fields start out set but a caller may null them; null strings are left out,
        // so the writer never receives a null value.
        if (null != this.sNickname) {
            _os.write(this.sNickname, 3);
        }
        if (null != this.sIconUrl) {
            _os.write(this.sIconUrl, 4);
        }
        if (null != this.sContent) {
            _os.write(this.sContent, 5);
        }
        _os.write(this.iPostTime, 6);
        _os.write(this.lParentCommId, 7);
        _os.write(this.lReplyToUid, 8);
        if (null != this.sReplyToNickname) {
            _os.write(this.sReplyToNickname, 9);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.lCommId = (long) _is.read(this.lCommId, 0, false);
        this.lMomId = (long) _is.read(this.lMomId, 1, false);
        this.lUid = (long) _is.read(this.lUid, 2, false);
        // Strings are read with readString, which takes only the tag and the optional flag, not
        // the field's current value as a default.
        this.sNickname = _is.readString(3, false);
        this.sIconUrl = _is.readString(4, false);
        this.sContent = _is.readString(5, false);
        this.iPostTime = (int) _is.read(this.iPostTime, 6, false);
        this.lParentCommId = (long) _is.read(this.lParentCommId, 7, false);
        this.lReplyToUid = (long) _is.read(this.lReplyToUid, 8, false);
        this.sReplyToNickname = _is.readString(9, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommentWrap that = (CommentWrap) o;
        // Every field takes part, so a difference in any one of them, even the icon URL, makes two
        // comments unequal.
        return JceUtil.equals(this.lCommId, that.lCommId)
                && JceUtil.equals(this.lMomId, that.lMomId)
                && JceUtil.equals(this.lUid, that.lUid)
                && JceUtil.equals(this.sNickname, that.sNickname)
                && JceUtil.equals(this.sIconUrl, that.sIconUrl)
                && JceUtil.equals(this.sContent, that.sContent)
                && JceUtil.equals(this.iPostTime, that.iPostTime)
                && JceUtil.equals(this.lParentCommId, that.lParentCommId)
                && JceUtil.equals(this.lReplyToUid, that.lReplyToUid)
                && JceUtil.equals(this.sReplyToNickname, that.sReplyToNickname);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the ten fields that equals compares, in tag order, so equal comments
        // always get equal hashes.
        return Arrays.hashCode(new int[]{JceUtil.hashCode(lCommId), JceUtil.hashCode(lMomId), JceUtil.hashCode(lUid), JceUtil.hashCode(sNickname), JceUtil.hashCode(sIconUrl), JceUtil.hashCode(sContent), JceUtil.hashCode(iPostTime), JceUtil.hashCode(lParentCommId), JceUtil.hashCode(lReplyToUid), JceUtil.hashCode(sReplyToNickname)});
    }
}
