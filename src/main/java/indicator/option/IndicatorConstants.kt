/*
 * Holds only an empty companion object, so it defines no constants.
 */
package indicator.option

/**
 * 描述：常量管理类
 */
class IndicatorConstants {
    companion object
}
