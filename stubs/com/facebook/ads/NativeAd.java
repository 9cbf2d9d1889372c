// Stand-in for the Meta Audience Network SDK (com.facebook.ads; ads are not rebuilt): a native ad unit.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, View mediaView, List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, View mediaView, View adIconView, List<View> clickableViews) {
    }
}
