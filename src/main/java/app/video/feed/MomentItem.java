/*
 * Holds one moment with two flags, selected and pinned, both false by default.
 */
package app.video.feed;

import com.ai.fly.base.wup.VF.MomentWrap;

public class MomentItem {

    public MomentWrap moment;

    public boolean selected;
    public boolean pinned;
}
