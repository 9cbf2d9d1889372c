/*
 * Lookup table that turns each NewUserArrangement.Action into a small case number, so a switch can
 * branch on an int instead of the enum. The array is sized to the enum's constant count and filled
 * once in the static initializer. Any constant not listed here keeps the default 0.
 */
package app.main.deeplink;

import com.ai.fly.utils.deeplink.NewUserArrangement;

/**
 * NewUserArrangement.Action 到 switch 分支序号的映射
 */
public final class ActionSwitchMap {
    public static final int[] $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action = new int[NewUserArrangement.Action.values().length];

    static {
        // Entries are indexed by ordinal, so reordering the enum still maps each constant to the
        // same case number. Case numbers run from 1 to 8.
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.NOT_READY.ordinal()] = 1;
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.GOOGLE_DEEP_LINK_JUMP.ordinal()] = 2;
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.FACEBOOK_DEEP_LINK_JUMP.ordinal()] = 3;
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.GOOGLE_NO_DEEP_LINK_JUMP.ordinal()] = 4;
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.FACEBOOK_NO_DEEP_LINK_JUMP.ordinal()] = 5;
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.TIKTOK_NO_DEEP_LINK.ordinal()] = 6;
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.OTHER.ordinal()] = 7;
        $SwitchMap$com$ai$fly$utils$deeplink$NewUserArrangement$Action[NewUserArrangement.Action.HOLI_SHARE_DEEP_LINK.ordinal()] = 8;
    }
}
