/*
 * Couples a boolean flag with a MomentWrap; neither final field changes after the constructor
 * assigns it.
 */
package app.moment.holder;

import com.ai.fly.base.wup.VF.MomentWrap;

public class ToggledMoment {

    public final boolean flag;
    public final MomentWrap moment;

    public ToggledMoment(boolean flag, MomentWrap moment) {
        this.flag = flag;
        this.moment = moment;
    }
}
