/*
 * Holder built from a MomentWrap; its constructor stores no fields.
 */
package app.core.data;

import com.ai.fly.base.wup.VF.MomentWrap;

public class MomentHolder {

    public MomentHolder (MomentWrap moment) {
    }
}
