/*
 * Receives shown, closed and reward notices for a placement, the reward carrying an integer
 * amount.
 */
package ad.placement

interface PlacementListener {
    /** 广告曝光。 */
    fun onPlacementShown(placement: String?)
    /** 广告被关闭。 */
    fun onPlacementClosed(placement: String?)
    /** 广告奖励。 */
    fun onPlacementReward(placement: String?, amount: Int)
}
