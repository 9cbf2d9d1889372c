/*
 * Supplies an optional ActionCallback; implementations may return null when none exists.
 */
package app.provider

interface Provider {

    /**
     * 获取回调
     * */
    fun getCallback(): ActionCallback?

}
