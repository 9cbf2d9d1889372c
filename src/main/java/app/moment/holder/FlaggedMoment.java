/*
 * Pairs a boolean with a MomentWrap; both final fields are set once by the constructor.
 */
package app.moment.holder;

import com.ai.fly.base.wup.VF.MomentWrap;

public class FlaggedMoment {

    public final boolean flag;
    public final MomentWrap moment;

    public FlaggedMoment(boolean flag, MomentWrap moment) {
        this.flag = flag;
        this.moment = moment;
    }
}
