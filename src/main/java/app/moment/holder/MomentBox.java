/*
 * Wraps a single MomentWrap in a final field assigned only by the constructor.
 */
package app.moment.holder;

import com.ai.fly.base.wup.VF.MomentWrap;

public class MomentBox {

    public final MomentWrap moment;

    public MomentBox(MomentWrap moment) {
        this.moment = moment;
    }
}
