// Stand-in for com.yy.transvod.download.OnEventListener of the maker's "transvod" SDK (not served by
// any registry): receiver of preload events; the project's implementation handles none.
package com.yy.transvod.download;

public interface OnEventListener {
}
