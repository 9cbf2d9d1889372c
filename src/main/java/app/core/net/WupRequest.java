/*
 * Fixes the transaction id key to "tId" and makes getResult delegate to the subclass's
 * buildResult; both methods are final.
 */
package app.core.net;

import com.duowan.taf.jce.JceStruct;

import app.http.wup.WupRequestBase;

public abstract class WupRequest<T extends JceStruct> extends WupRequestBase<T> {

    @Override
    public final T getResult() {
        return buildResult();
    }

    @Override
    public final String getTIdKey() {
        return "tId";
    }

    public abstract T buildResult();
}
