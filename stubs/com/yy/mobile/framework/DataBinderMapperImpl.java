// Stand-in for the data-binding mapper generated for the maker's com.yy.mobile.framework library
// (not served by any registry); that library has no binding layouts.
package com.yy.mobile.framework;

/**
 * Data-binding mapper of this module (what the data-binding compiler generates): the module has no
 * binding layouts, so it maps nothing, as the baseapi module's mapper, whose dependencies it shares.
 */
public class DataBinderMapperImpl extends com.bi.baseapi.DataBinderMapperImpl {
}
