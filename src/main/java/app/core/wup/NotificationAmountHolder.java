/*
 * Wraps a notification amount response, either as given or freshly built with only iAmount set
 * from an int.
 */
package app.core.wup;

import com.ai.fly.base.wup.VF.NotificationAmountRsp;

public class NotificationAmountHolder {
    public NotificationAmountRsp rsp;

    public NotificationAmountHolder(NotificationAmountRsp rsp) {
        this.rsp = rsp;
    }

    public NotificationAmountHolder(int prompting) {
        rsp = new NotificationAmountRsp();
        rsp.iAmount = prompting;
    }
}
