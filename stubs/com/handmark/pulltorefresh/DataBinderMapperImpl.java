// Stand-in for the data-binding mapper generated for the PullToRefresh library module
// (com.handmark.pulltorefresh, not on the class path); it has no binding layouts.
package com.handmark.pulltorefresh;

/**
 * Data-binding mapper of this module (what the data-binding compiler generates): the module has no
 * binding layouts, so it maps nothing, as the baseapi module's mapper, whose dependencies it shares.
 */
public class DataBinderMapperImpl extends com.bi.baseapi.DataBinderMapperImpl {
}
