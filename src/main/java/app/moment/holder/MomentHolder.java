/*
 * Holds one MomentWrap reference, fixed at construction and never reassigned afterwards.
 */
package app.moment.holder;

import com.ai.fly.base.wup.VF.MomentWrap;

public class MomentHolder {

    public final MomentWrap moment;

    public MomentHolder(MomentWrap moment) {
        this.moment = moment;
    }
}
