// Stand-in for com.yy.transvod.yyplayer.UrlOption of the maker's "transvod" player SDK (not served by
// any registry): how a url is opened; the project only uses the defaults.
package com.yy.transvod.yyplayer;

public class UrlOption {
}
