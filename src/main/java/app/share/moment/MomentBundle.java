/*
 * Holds a list of MomentWrap items together with start and end times and a DataFrom source. The
 * constructor stores the list reference it is given without copying it, and every field stays
 * public and mutable.
 */
package app.share.moment;

import com.ai.fly.base.wup.VF.MomentWrap;
import com.dralavo.arch.repository.DataFrom;

import java.util.ArrayList;

/** The data container for moment-wrap */
public class MomentBundle {
    public long startTime;
    public long endTime;
    public DataFrom source;
    public ArrayList<MomentWrap> moments;

    public MomentBundle(long startTime, long endTime, DataFrom source, ArrayList<MomentWrap> moments) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.source = source;
        this.moments = moments;
    }
}
