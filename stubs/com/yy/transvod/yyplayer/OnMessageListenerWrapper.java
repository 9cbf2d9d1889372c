// Stand-in for com.yy.transvod.yyplayer.OnMessageListenerWrapper of the maker's "transvod" player SDK
// (not served by any registry): the receiver of player messages. The project's implementation handles
// none, so the stand-in declares none.
package com.yy.transvod.yyplayer;

public interface OnMessageListenerWrapper {
}
