/*
 * Reports a batch of browsed moments: writeTo emits the caller id under tag 0 and the list under
 * tag 1, each only when non-null, and readFrom decodes both tags back.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * WUP (JCE) struct of mvui reportVideoBrowse: the caller tId (tag 0, filled by the WUP converter) and
 * the browsed moments vBrowseInfo (tag 1).
 */
public class ReportVideoBrowseReq extends JceStruct implements Cloneable {
    /**
     * The single-element list is a type template from which the stream learns the element struct
     * type when decoding tag 1; it is final and shared by all instances.
     */
    static final ArrayList<VideoBrowseInfo> cache_vBrowseInfo = new ArrayList<>(Collections.singletonList(new VideoBrowseInfo()));
    public UserId tId = null;
    public ArrayList<VideoBrowseInfo> vBrowseInfo = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tId != null) {
            _os.write(tId, 0);
        }
        if (vBrowseInfo != null) {
            _os.write(vBrowseInfo, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.tId = (UserId) _is.read(new UserId(), 0, false);
        this.vBrowseInfo = (ArrayList<VideoBrowseInfo>) _is.read((java.util.List<VideoBrowseInfo>) cache_vBrowseInfo, 1, false);
    }
}
