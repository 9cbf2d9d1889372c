/*
 * Receives placement callbacks for the push interstitial. Showing the ad clears
 * PushShowAdManager.shouldShowAd, so each push gets at most one ad, while close and reward events
 * are only logged.
 */
package app.ad

import ad.placement.PlacementListener
import app.log.Logger

class PushAdListener : PlacementListener {
    override fun onPlacementShown(placementId: String?) {
        Logger.debug("PushShowAdManager", "onAdOpened----ad---$placementId")
        PushShowAdManager.shouldShowAd = false // 展示一次就过期了；这里不用恢复成true 保证下次push不会展示广告
    }

    override fun onPlacementClosed(placementId: String?) {
        Logger.debug("PushShowAdManager", "onClosed----ad---$placementId")
    }

    override fun onPlacementReward(placementId: String?, amount: Int) {
        Logger.debug("PushShowAdManager", "onAdFailedToShow----errorMessage---$placementId")
    }
}
