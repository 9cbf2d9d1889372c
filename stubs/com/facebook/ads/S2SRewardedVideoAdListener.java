// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): rewarded video callbacks with server-side reward.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener extends RewardedVideoAdListener {
    void onRewardServerFailed();

    void onRewardServerSuccess();
}
