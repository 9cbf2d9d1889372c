/*
 * Holds one page of moments together with the id of the request that asked for it, the next-page
 * id and an optional description and title. The two response constructors copy the same fields out
 * of either response type.
 */
package app.video.feed;

import com.ai.fly.base.wup.VF.MomListByCateRsp;
import com.ai.fly.base.wup.VF.MomentListRsp;
import com.ai.fly.base.wup.VF.MomentWrap;

import java.util.List;

public class MomentPage {
    public final long requestId;

    public final long nextId;

    public final String desc;
    public final String title;

    public final List<MomentWrap> moments;

    /**
     * Takes nextId, description, title and moment list from the category response.
     */
    public MomentPage(long requestId, MomListByCateRsp rsp) {
        this(requestId, rsp.lNextId, rsp.sDesc, rsp.sTitle, rsp.vMomWrap);
    }

    /**
     * This response carries no description or title, so both are set to empty strings.
     */
    public MomentPage(long requestId, MomentListRsp rsp) {
        this(requestId, rsp.lNextId, "", "", rsp.vMomWrap);
    }

    public MomentPage(long requestId, long nextId, String desc, String title, List<MomentWrap> moments) {
        this.requestId = requestId;
        this.nextId = nextId;
        this.desc = desc;
        this.title = title;
        this.moments = moments;
    }
}
