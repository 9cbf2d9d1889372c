/*
 * Rewarded ad callbacks for load result, reward grant, verified reward with transaction ID, click
 * and close, each keyed by placement.
 */
package ad.reward

interface RewardListener {
    fun onAdLoaded(placement: String?)
    fun onAdFailed(placement: String?)

    fun onReward(placement: String?, rewardAmount: Int, rewardType: String?)
    fun onRewardVerified(placement: String?, transactionId: String?, rewardAmount: Int)
    fun onAdClicked(placement: String?)
    fun onAdClosed(placement: String?)
}
