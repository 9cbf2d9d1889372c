// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): rewarded video callbacks.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
