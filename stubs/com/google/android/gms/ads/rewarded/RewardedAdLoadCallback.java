// Stand-in for the Google Mobile Ads SDK (play-services-ads; ads are not rebuilt): callback of rewarded loads.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
