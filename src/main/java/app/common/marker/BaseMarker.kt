package app.common.marker

/**
 * 标记接口
 */
interface BaseMarker {

}
