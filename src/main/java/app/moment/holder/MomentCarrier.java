/*
 * Carries one MomentWrap; the constructor stores it unchecked, so null is kept as given.
 */
package app.moment.holder;

import com.ai.fly.base.wup.VF.MomentWrap;

public class MomentCarrier {

    public final MomentWrap moment;

    public MomentCarrier(MomentWrap moment) {
        this.moment = moment;
    }
}
